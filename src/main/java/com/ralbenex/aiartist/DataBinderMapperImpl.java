/*
 * Data binding mapper for a module with no layouts of its own: layoutIdsByViewId and LayoutIds are
 * empty, so getLayoutId returns 0 for any tag and both getDataBinder overloads return null.
 * collectDependencies lists four other mappers, which the data binding library also consults.
 * convertBrIdToString resolves binding ids through BrNames.
 */
package com.ralbenex.aiartist;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray layoutIdsByViewId = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.album.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0, 1 and 2 have names; SparseArray.get returns null for any other id.
    String localizedName = BrNames.names.get(localId);
    return localizedName;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // With the map empty, get returns 0 for every layoutId, so the tag check never passes and
    // nothing is logged.
    if (views != null && views.length != 0 && layoutIdsByViewId.get(layoutId) > 0 && views[0].getTag() == null) {
      ErrorLogger.log("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.ids.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutIdsByViewId.get(layoutId) > 0 && view.getTag() == null) {
      ErrorLogger.log("view must have a tag");
      return null;
    }
    return null;
  }

  public static class LayoutIds {
    public static final HashMap<String, Integer> ids = new HashMap<String, Integer>(0);
  }

  public static class BrNames {
    public static final SparseArray<String> names = new SparseArray<String>(3);

    static {
      names.put(0, "_all");
      names.put(1, "ctl");
      names.put(2, "dialog");
    }
  }
}
