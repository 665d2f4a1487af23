/*
 * Keeps float values per integer key in layered maps: layer -1 holds global values, and any other
 * layer holds overrides of them. Lookups fall from an override layer to the global layer and then
 * to the provider's default. setDefaultValue and setValueInLayer keep the stored entries minimal:
 * they delete any entry equal to what would be inherited and drop maps that become empty. Mutators
 * report what changed as LevelEntry objects boxing PackedKey.pack(layer, key). getColumn and
 * applyColumn capture and replay one key across all layers, while snapshot and restoreLayers do
 * the same for the whole store.
 */
package unnamed;

import androidx.annotation.FloatRange;
import androidx.collection.IntFloatMap;
import androidx.collection.IntFloatMapKt;
import androidx.collection.IntObjectMap;
import androidx.collection.IntObjectMapKt;
import androidx.collection.IntSet;
import androidx.collection.IntSetKt;
import androidx.collection.MutableIntFloatMap;
import androidx.collection.MutableIntObjectMap;
import androidx.collection.MutableIntSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Float values per key, stored in layers. Layer -1 holds the global values; any other layer
 * holds overrides of them. Missing global values fall back to the default provider.
 * The loops below walk the open-addressing tables of the androidx collections directly:
 * each metadata word covers eight slots, and a slot byte below 0x80 marks a used slot.
 */
public final class LayeredFloatValues {
   /**
    * Supplies the fallback for any key with no global entry. getDefault invokes it on every miss
    * rather than caching, and setDefaultValue compares against it to decide whether a global entry
    * is needed at all.
    */
   @NotNull
   public final Function1<Integer, Float> defaultProvider;
   /**
    * Maps a layer id to its key-to-value map, with id -1 as the global layer. The walks below read
    * this table's key, value and metadata arrays directly.
    */
   @NotNull
   public final MutableIntObjectMap<MutableIntFloatMap> layers;

   public LayeredFloatValues(@NotNull Function1<? super Integer, Float> defaultProvider) {
      // The cast only adjusts the generic type, which is erased at runtime; the provider is stored
      // as given and only ever invoked.
      this.defaultProvider = (Function1<Integer, Float>) defaultProvider;
      // Starts with no layers, so every lookup initially falls through to the provider.
      this.layers = IntObjectMapKt.mutableIntObjectMapOf();
   }

   /**
    * Collects the value that every layer, -1 included, stores for one key into a LevelSnapshot
    * that applyColumn can later replay. Layers without the key are left out, so a snapshot with no
    * -1 entry means the global value was the provider default.
    */
   @NotNull
   public final LevelSnapshot getColumn(int column) {
      MutableIntFloatMap valuesByLayer = IntFloatMapKt.mutableIntFloatMapOf();
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] keys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      // size is the index of the last metadata word to read, and the loop covers words 0 to size.
      // For example, a metadata array of length 3 gives size 1, so words 0 and 1 are read.
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            // The masked value keeps a byte's top bit only when that byte has its top bit set and
            // its low bit clear. A used slot's byte never qualifies, so any word holding a used
            // slot fails the equality and is scanned, while a word whose bytes all qualify is
            // skipped whole.
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               // bitCount is 8 for every word before the last and 7 for the last. With index 0 and
               // size 1, ~(0 - 1) is 0, which shifts to 0; with index equal to size, ~0 is -1,
               // whose sign bit shifts down to 1.
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  // The low byte of current is slot i's metadata; the shift by 8 at the end of
                  // each pass brings the next slot's byte down.
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = keys[slot];
                     IntFloatMap layer = (MutableIntFloatMap) objects[slot];
                     // NaN serves as the "absent" marker, so a layer that actually stores NaN for
                     // this key is left out of the snapshot.
                     float value = Float.NaN;
                     if (layer != null) {
                        int keyIndex = layer.findKeyIndex(column);
                        if (keyIndex >= 0) {
                           value = layer.values[keyIndex];
                        }
                     }
                     if (!Float.isNaN(value)) {
                        valuesByLayer.set(layerId, value);
                     }
                  }
                  current >>= 8;
               }
               // A short count means the last word has just been scanned, so the walk ends; the
               // index check below ends it when that last word was skipped instead.
               if (bitCount != 8) {
                  break;
               }
            }
            if (index == size) {
               break;
            }
            index++;
         }
      }
      return new LevelSnapshot(column, valuesByLayer);
   }

   /**
    * Returns new maps for every layer, -1 included, so later edits to this store do not change the
    * result; restoreLayers accepts it.
    */
   @NotNull
   public final IntObjectMap<IntFloatMap> snapshot() {
      return copyLayers(this.layers);
   }

   /**
    * Appends the boxed entry unless list.contains already reports it. The check scans the list, so
    * its cost grows with the list's length.
    */
   public final void addUnique(List<LevelEntry> list, long value) {
      if (!list.contains(LevelEntry.box(value))) {
         list.add(LevelEntry.box(value));
      }
   }

   /**
    * Called after the global value of column has changed, it reports every non-global, non-empty
    * layer with no entry of its own for column, because those layers now resolve to the new global
    * value. setGlobalValue has already put the -1 entry first in the list.
    */
   public final void addMissingEntries(int column, List<LevelEntry> toNotify) {
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] keys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = keys[slot];
                     IntFloatMap layer = (MutableIntFloatMap) objects[slot];
                     // Empty layers hold no overrides, and layers with their own entry keep their
                     // value, so neither is affected by the global change.
                     if (layerId != -1 && layer.isNotEmpty() && !layer.containsKey(column)) {
                        addUnique(toNotify, PackedKey.pack(layerId, column));
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return;
               }
            }
            if (index == size) {
               return;
            }
            index++;
         }
      }
   }

   /**
    * Replays a LevelSnapshot for its key. The global value is restored first, from the snapshot's
    * -1 entry or the provider default, because setValueInLayer compares each layer's value against
    * that restored global. Example: with snapshot {-1: 0.4, 2: 0.9} while layer 5 now holds the
    * key, the global becomes 0.4 and layer 2 gets 0.9. Layer 5 is absent from the snapshot, so it
    * is given the global 0.4, which setValueInLayer turns into deleting its entry.
    */
   public final void applyColumn(@NotNull LevelSnapshot snapshot) {
      int column = snapshot.getColumn();
      IntFloatMap globalValues = snapshot.getValues();
      int globalIndex = globalValues.findKeyIndex(-1);
      setDefaultValue(column, globalIndex < 0 ? getDefault(column) : globalValues.values[globalIndex]);
      // The union covers layers that held the key when the snapshot was taken and layers that hold
      // it now, so overrides added since the snapshot are cleared as well.
      IntSet layerIds = collectLayerKeys(column, snapshot);
      int[] elements = layerIds.elements;
      long[] metadata = layerIds.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int layerId = elements[(index << 3) + i];
                     IntFloatMap snapshotValues = snapshot.getValues();
                     int keyIndex = snapshotValues.findKeyIndex(layerId);
                     setValueInLayer(layerId, column, keyIndex < 0 ? getGlobalValue(column) : snapshotValues.values[keyIndex]);
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return;
               }
            }
            if (index == size) {
               return;
            }
            index++;
         }
      }
   }

   /**
    * Rebuilds the store from copies such as snapshot() returns. Entries are replayed through
    * setDefaultValue and setValueInLayer rather than copied, so entries equal to the default or to
    * the restored global are dropped and empty layers are not recreated.
    */
   public final void restoreLayers(@NotNull IntObjectMap<IntFloatMap> layerCopies) {
      this.layers.clear();
      // Globals go in before any other layer, because setValueInLayer compares each override with
      // getGlobalValue; an override replayed first would be compared against the cleared,
      // default-only state.
      IntFloatMap defaults = layerCopies.get(-1);
      if (defaults != null) {
         int[] keys = defaults.keys;
         float[] values = defaults.values;
         long[] metadata = defaults.metadata;
         int size = metadata.length - 2;
         if (size >= 0) {
            int index = 0;
            while (true) {
               long current = metadata[index];
               if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
                  int bitCount = 8 - (~(index - size) >>> 31);
                  for (int i = 0; i < bitCount; i++) {
                     if ((current & 0xffL) < 128L) {
                        int slot = (index << 3) + i;
                        setDefaultValue(keys[slot], values[slot]);
                     }
                     current >>= 8;
                  }
                  if (bitCount != 8) {
                     break;
                  }
               }
               if (index == size) {
                  break;
               }
               index++;
            }
         }
      }
      int[] layerIds = layerCopies.keys;
      Object[] objects = layerCopies.values;
      long[] metadata = layerCopies.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = layerIds[slot];
                     IntFloatMap layer = (IntFloatMap) objects[slot];
                     // Layer -1 was already replayed above, so it is skipped here.
                     if (layerId != -1) {
                        int[] layerKeys = layer.keys;
                        float[] layerValues = layer.values;
                        long[] layerMetadata = layer.metadata;
                        int innerSize = layerMetadata.length - 2;
                        if (innerSize >= 0) {
                           int innerIndex = 0;
                           while (true) {
                              long innerCurrent = layerMetadata[innerIndex];
                              if ((~innerCurrent << 7 & innerCurrent & 0x8080808080808080L) != 0x8080808080808080L) {
                                 int innerBitCount = 8 - (~(innerIndex - innerSize) >>> 31);
                                 for (int j = 0; j < innerBitCount; j++) {
                                    if ((innerCurrent & 0xffL) < 128L) {
                                       int innerSlot = (innerIndex << 3) + j;
                                       setValueInLayer(layerId, layerKeys[innerSlot], layerValues[innerSlot]);
                                    }
                                    innerCurrent >>= 8;
                                 }
                                 if (innerBitCount != 8) {
                                    break;
                                 }
                              }
                              if (innerIndex == innerSize) {
                                 break;
                              }
                              innerIndex++;
                           }
                        }
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return;
               }
            }
            if (index == size) {
               return;
            }
            index++;
         }
      }
   }

   /**
    * Deletes column from every non-global, non-empty layer so that all of them inherit the global
    * value again. An entry is reported for each such layer whether or not it held the key. Layers
    * emptied by the deletion are collected and removed only after the walk, so the table's arrays
    * do not change while they are being scanned.
    */
   public final void removeFromAllLayers(int column, List<LevelEntry> toNotify) {
      ArrayList<Integer> emptyLayers = new ArrayList<>();
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] keys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = keys[slot];
                     MutableIntFloatMap layer = (MutableIntFloatMap) objects[slot];
                     if (layerId != -1 && layer.isNotEmpty()) {
                        layer.remove(column);
                        addUnique(toNotify, PackedKey.pack(layerId, column));
                        if (layer.isEmpty()) {
                           emptyLayers.add(Integer.valueOf(layerId));
                        }
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  break;
               }
            }
            if (index == size) {
               break;
            }
            index++;
         }
      }
      // Removing the emptied layers happens here, now that the walk over the table's arrays is
      // finished.
      Iterator<Integer> emptyIterator = emptyLayers.iterator();
      while (emptyIterator.hasNext()) {
         int layerId = emptyIterator.next().intValue();
         this.layers.remove(layerId);
      }
   }

   /**
    * Returns the ids, excluding -1, of layers that either appear in the snapshot or currently hold
    * column. The set merges ids found by both walks into one element.
    */
   public final IntSet collectLayerKeys(int column, LevelSnapshot snapshot) {
      MutableIntSet layerIds = IntSetKt.mutableIntSetOf();
      IntFloatMap snapshotValues = snapshot.getValues();
      int[] keys = snapshotValues.keys;
      long[] metadata = snapshotValues.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int layerId = keys[(index << 3) + i];
                     if (layerId != -1) {
                        layerIds.add(layerId);
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  break;
               }
            }
            if (index == size) {
               break;
            }
            index++;
         }
      }
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] layerKeys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] layerMetadata = layerMap.metadata;
      int layerSize = layerMetadata.length - 2;
      if (layerSize >= 0) {
         int index = 0;
         while (true) {
            long current = layerMetadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - layerSize) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = layerKeys[slot];
                     IntFloatMap layer = (MutableIntFloatMap) objects[slot];
                     if (layerId != -1 && layer.containsKey(column)) {
                        layerIds.add(layerId);
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return layerIds;
               }
            }
            if (index == layerSize) {
               return layerIds;
            }
            index++;
         }
      }
      return layerIds;
   }

   /**
    * Builds a new map with every entry of from; since the values are primitive floats, later
    * writes to either map do not affect the other.
    */
   public final MutableIntFloatMap copyLayer(IntFloatMap from) {
      MutableIntFloatMap dest = IntFloatMapKt.mutableIntFloatMapOf();
      dest.putAll(from);
      return dest;
   }

   /**
    * Copies each layer, -1 included, into a new map under the same id, so the clone holds no map
    * that is also in source.
    */
   public final IntObjectMap<IntFloatMap> copyLayers(IntObjectMap<? extends IntFloatMap> source) {
      MutableIntObjectMap<IntFloatMap> clone = IntObjectMapKt.mutableIntObjectMapOf();
      int[] keys = source.keys;
      Object[] objects = source.values;
      long[] metadata = source.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     clone.set(keys[slot], copyLayer((IntFloatMap) objects[slot]));
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return clone;
               }
            }
            if (index == size) {
               return clone;
            }
            index++;
         }
      }
      return clone;
   }

   /**
    * Reports the value each key resolves to in layer. For -1, only the stored globals are passed.
    * For any other layer, each global key is passed with the override if one is present, then each
    * override key without a global entry. Keys that rely solely on the provider default and have
    * no override are not reported. Example: globals {1: 0.2, 2: 0.3} and overrides {2: 0.7, 4:
    * 0.1} yield (1, 0.2), (2, 0.7), (4, 0.1).
    */
   public final void forEachEffective(int layer, @NotNull Function2<? super Integer, ? super Float, Unit> action) {
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      if (layer == -1) {
         IntFloatMap globals = layerMap.get(layer);
         if (globals != null) {
            int[] keys = globals.keys;
            float[] values = globals.values;
            long[] metadata = globals.metadata;
            int size = metadata.length - 2;
            if (size >= 0) {
               int index = 0;
               while (true) {
                  long current = metadata[index];
                  if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
                     int bitCount = 8 - (~(index - size) >>> 31);
                     for (int i = 0; i < bitCount; i++) {
                        if ((current & 0xffL) < 128L) {
                           int slot = (index << 3) + i;
                           action.invoke(keys[slot], values[slot]);
                        }
                        current >>= 8;
                     }
                     if (bitCount != 8) {
                        return;
                     }
                  }
                  if (index == size) {
                     return;
                  }
                  index++;
               }
            }
         }
      } else {
         IntFloatMap globals = layerMap.get(-1);
         // Either map may be null; with no override layer, the first walk reports the globals
         // unchanged and the second walk is skipped.
         IntFloatMap overrides = this.layers.get(layer);
         if (globals != null) {
            int[] keys = globals.keys;
            float[] values = globals.values;
            long[] metadata = globals.metadata;
            int size = metadata.length - 2;
            if (size >= 0) {
               int index = 0;
               while (true) {
                  long current = metadata[index];
                  if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
                     int bitCount = 8 - (~(index - size) >>> 31);
                     for (int i = 0; i < bitCount; i++) {
                        if ((current & 0xffL) < 128L) {
                           int slot = (index << 3) + i;
                           int key = keys[slot];
                           float value = values[slot];
                           action.invoke(key, getOrFallback(overrides, key, value));
                        }
                        current >>= 8;
                     }
                     if (bitCount != 8) {
                        break;
                     }
                  }
                  if (index == size) {
                     break;
                  }
                  index++;
               }
            }
         }
         if (overrides != null) {
            int[] keys = overrides.keys;
            float[] values = overrides.values;
            long[] metadata = overrides.metadata;
            int size = metadata.length - 2;
            if (size >= 0) {
               int index = 0;
               while (true) {
                  long current = metadata[index];
                  if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
                     int bitCount = 8 - (~(index - size) >>> 31);
                     for (int i = 0; i < bitCount; i++) {
                        if ((current & 0xffL) < 128L) {
                           int slot = (index << 3) + i;
                           int key = keys[slot];
                           float value = values[slot];
                           // Keys already reported through the global layer are skipped.
                           if (globals == null || !globals.containsKey(key)) {
                              action.invoke(key, value);
                           }
                        }
                        current >>= 8;
                     }
                     if (bitCount != 8) {
                        return;
                     }
                  }
                  if (index == size) {
                     return;
                  }
                  index++;
               }
            }
         }
      }
   }

   /**
    * Passes every stored entry of every layer, globals included, without resolving anything. The
    * layer id is not passed, and a key stored in several layers is reported once per layer.
    */
   public final void forEachValue(@NotNull Function2<? super Integer, ? super Float, Unit> action) {
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     IntFloatMap layer = (MutableIntFloatMap) objects[(index << 3) + i];
                     int[] layerKeys = layer.keys;
                     float[] layerValues = layer.values;
                     long[] layerMetadata = layer.metadata;
                     int innerSize = layerMetadata.length - 2;
                     if (innerSize >= 0) {
                        int innerIndex = 0;
                        while (true) {
                           long innerCurrent = layerMetadata[innerIndex];
                           if ((~innerCurrent << 7 & innerCurrent & 0x8080808080808080L) != 0x8080808080808080L) {
                              int innerBitCount = 8 - (~(innerIndex - innerSize) >>> 31);
                              for (int j = 0; j < innerBitCount; j++) {
                                 if ((innerCurrent & 0xffL) < 128L) {
                                    int innerSlot = (innerIndex << 3) + j;
                                    action.invoke(layerKeys[innerSlot], layerValues[innerSlot]);
                                 }
                                 innerCurrent >>= 8;
                              }
                              if (innerBitCount != 8) {
                                 break;
                              }
                           }
                           if (innerIndex == innerSize) {
                              break;
                           }
                           innerIndex++;
                        }
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return;
               }
            }
            if (index == size) {
               return;
            }
            index++;
         }
      }
   }

   /**
    * Hands out the live layer maps, so any change the action makes goes straight into the store.
    */
   public final void forEachLayer(@NotNull Function2<? super Integer, ? super MutableIntFloatMap, Unit> action) {
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] keys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     action.invoke(keys[slot], (MutableIntFloatMap) objects[slot]);
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  return;
               }
            }
            if (index == size) {
               return;
            }
            index++;
         }
      }
   }

   /**
    * The range annotation is not checked here; the provider's result is returned as it is.
    */
   @FloatRange(from = 0.0, to = 1.0)
   public final float getDefault(int key) {
      return this.defaultProvider.invoke(key).floatValue();
   }

   /**
    * Resolution order is the layer's own entry, then the global entry, then the provider default.
    * Example: with no layer 3 and no global entry for key 8, getValue(3, 8) returns getDefault(8).
    */
   @FloatRange(from = 0.0, to = 1.0)
   public final float getValue(int layer, int key) {
      if (layer == -1) {
         return getGlobalValue(key);
      }
      IntFloatMap values = this.layers.get(layer);
      if (values != null) {
         int keyIndex = values.findKeyIndex(key);
         if (keyIndex < 0) {
            return getGlobalValue(key);
         }
         return values.values[keyIndex];
      }
      return getGlobalValue(key);
   }

   @FloatRange(from = 0.0, to = 1.0)
   public final float getGlobalValue(int key) {
      return getValueOrDefault(this.layers.get(-1), key);
   }

   /**
    * Returns the existing map or inserts a new empty one and returns it. A map created here stays
    * in layers even if nothing is put into it, until removeIfEmpty drops it.
    */
   public final MutableIntFloatMap getOrCreateLayer(int layer) {
      MutableIntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      MutableIntFloatMap values = layerMap.get(layer);
      if (values == null) {
         values = IntFloatMapKt.mutableIntFloatMapOf();
         layerMap.set(layer, values);
      }
      return values;
   }

   /**
    * A null map and a missing key both fall back to the provider.
    */
   @FloatRange(from = 0.0, to = 1.0)
   public final float getValueOrDefault(IntFloatMap map, int key) {
      if (map != null) {
         int keyIndex = map.findKeyIndex(key);
         if (keyIndex < 0) {
            return getDefault(key);
         }
         return map.values[keyIndex];
      }
      return getDefault(key);
   }

   /**
    * Unlike getOrElseLazy, the fallback is computed by the caller before the call, whether or not
    * it is needed.
    */
   @FloatRange(from = 0.0, to = 1.0)
   public final float getOrFallback(IntFloatMap map, int key, float fallback) {
      if (map != null) {
         return map.getOrDefault(key, fallback);
      }
      return fallback;
   }

   /**
    * The fallback function runs only when map is null or lacks key, so a hit never evaluates it.
    */
   @FloatRange(from = 0.0, to = 1.0)
   public final float getOrElseLazy(IntFloatMap map, int key, Function0<Float> fallback) {
      if (map != null) {
         int keyIndex = map.findKeyIndex(key);
         if (keyIndex < 0) {
            return fallback.invoke().floatValue();
         }
         return map.values[keyIndex];
      }
      return fallback.invoke().floatValue();
   }

   /**
    * The global layer never counts as overrides; any other layer counts only if its map exists and
    * holds at least one entry.
    */
   public final boolean hasOverrides(int layer) {
      if (layer == -1) {
         return false;
      }
      IntFloatMap values = this.layers.get(layer);
      return values != null && values.isNotEmpty();
   }

   /**
    * Uses exact float comparison, so a NaN value never matches and -0.0 matches a 0.0 default.
    */
   public final boolean isDefault(int key, float value) {
      return value == getDefault(key);
   }

   /**
    * Drops the layer's map only when it exists and holds no entries; a missing layer is left
    * alone.
    */
   public final void removeIfEmpty(int layer) {
      IntFloatMap values = this.layers.get(layer);
      if (values != null && values.isEmpty()) {
         this.layers.remove(layer);
      }
   }

   /**
    * Lists one entry for each stored key of each layer, globals under -1, then clears every layer.
    * The callers thus learn each key whose stored value was discarded.
    */
   @NotNull
   public final List<LevelEntry> clearAll() {
      List<LevelEntry> removed = new ArrayList<>();
      IntObjectMap<MutableIntFloatMap> layerMap = this.layers;
      int[] keys = layerMap.keys;
      Object[] objects = layerMap.values;
      long[] metadata = layerMap.metadata;
      int size = metadata.length - 2;
      if (size >= 0) {
         int index = 0;
         while (true) {
            long current = metadata[index];
            if ((~current << 7 & current & 0x8080808080808080L) != 0x8080808080808080L) {
               int bitCount = 8 - (~(index - size) >>> 31);
               for (int i = 0; i < bitCount; i++) {
                  if ((current & 0xffL) < 128L) {
                     int slot = (index << 3) + i;
                     int layerId = keys[slot];
                     IntFloatMap layer = (MutableIntFloatMap) objects[slot];
                     int[] layerKeys = layer.keys;
                     long[] layerMetadata = layer.metadata;
                     int innerSize = layerMetadata.length - 2;
                     if (innerSize >= 0) {
                        int innerIndex = 0;
                        while (true) {
                           long innerCurrent = layerMetadata[innerIndex];
                           if ((~innerCurrent << 7 & innerCurrent & 0x8080808080808080L) != 0x8080808080808080L) {
                              int innerBitCount = 8 - (~(innerIndex - innerSize) >>> 31);
                              for (int j = 0; j < innerBitCount; j++) {
                                 if ((innerCurrent & 0xffL) < 128L) {
                                    int innerSlot = (innerIndex << 3) + j;
                                    removed.add(LevelEntry.box(PackedKey.pack(layerId, layerKeys[innerSlot])));
                                 }
                                 innerCurrent >>= 8;
                              }
                              if (innerBitCount != 8) {
                                 break;
                              }
                           }
                           if (innerIndex == innerSize) {
                              break;
                           }
                           innerIndex++;
                        }
                     }
                  }
                  current >>= 8;
               }
               if (bitCount != 8) {
                  break;
               }
            }
            if (index == size) {
               break;
            }
            index++;
         }
      }
      // Clearing comes after the walk because the walk reads the table's arrays directly.
      this.layers.clear();
      return removed;
   }

   /**
    * Changes the global value for key and returns what changed, or an empty list when the
    * effective global already equals value. The list starts with the -1 entry. With
    * resetOverrides, every non-empty override layer drops its entry for key and is reported.
    * Otherwise only the layers that inherit the global are reported, since layers with their own
    * entry keep it.
    */
   @NotNull
   public final List<LevelEntry> setGlobalValue(int key, @FloatRange(from = 0.0, to = 1.0) float value, boolean resetOverrides) {
      if (getGlobalValue(key) == value) {
         return CollectionsKt.emptyList();
      }
      List<LevelEntry> changed = CollectionsKt.mutableListOf(new LevelEntry[]{LevelEntry.box(PackedKey.pack(-1, key))});
      setDefaultValue(key, value);
      if (resetOverrides) {
         removeFromAllLayers(key, changed);
         return changed;
      }
      addMissingEntries(key, changed);
      return changed;
   }

   /**
    * Returns a one-entry list when setValueInLayer reports that the effective value changed, and
    * an empty list otherwise.
    */
   @NotNull
   public final List<LevelEntry> setValue(int layer, int key, @FloatRange(from = 0.0, to = 1.0) float value) {
      if (setValueInLayer(layer, key, value)) {
         return CollectionsKt.listOf(LevelEntry.box(PackedKey.pack(layer, key)));
      }
      return CollectionsKt.emptyList();
   }

   /**
    * Returns true when the effective value of key in layer changes. A value equal to the global is
    * stored by deleting the override rather than copying the global into the layer. Example: with
    * global 0.5 and an override of 0.8 in layer 3, setting 0.5 removes the entry, drops layer 3 if
    * it is now empty and returns true; setting 0.8 instead returns false at the first check.
    */
   public final boolean setValueInLayer(int layer, int key, @FloatRange(from = 0.0, to = 1.0) float value) {
      if (getValue(layer, key) == value) {
         return false;
      }
      if (value == getGlobalValue(key)) {
         MutableIntFloatMap values = this.layers.get(layer);
         if (values == null) {
            return false;
         }
         boolean existed = values.containsKey(key);
         values.remove(key);
         removeIfEmpty(layer);
         // The result is true only if an entry was actually deleted, because otherwise the
         // effective value was already the global.
         return existed;
      }
      getOrCreateLayer(layer).set(key, value);
      return true;
   }

   /**
    * Stores a global value only when it differs from the provider default; a value equal to the
    * default deletes any global entry and drops the global layer if it is now empty. Example: with
    * a default of 1.0 for key 4, setDefaultValue(4, 1.0) removes key 4 from layer -1, while
    * setDefaultValue(4, 0.6) stores 0.6 there.
    */
   public final void setDefaultValue(int key, @FloatRange(from = 0.0, to = 1.0) float value) {
      MutableIntFloatMap globals = this.layers.get(-1);
      if (isDefault(key, value)) {
         if (globals != null) {
            globals.remove(key);
         }
         removeIfEmpty(-1);
         return;
      }
      getOrCreateLayer(-1).set(key, value);
   }
}
