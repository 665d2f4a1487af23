/*
 * Maps this module's ten layouts to their binding classes for the AndroidX data binding runtime.
 * getDataBinder turns a layout resource id into a local constant from 1 to 10 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before constructing the binding. getLayoutId works the other way, from
 * tag to resource id, through InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup.
 * collectDependencies lists further mappers that the runtime also consults.
 */
package com.telsatec.video;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsatec.video.databinding.ControllerCropBindingImpl;
import com.telsatec.video.databinding.ControllerEraseBindingImpl;
import com.telsatec.video.databinding.ControllerFilterBindingImpl;
import com.telsatec.video.databinding.ControllerSoundBindingImpl;
import com.telsatec.video.databinding.ControllerTimeBindingImpl;
import com.telsatec.video.databinding.DialogVoiceBindingImpl;
import com.telsatec.video.databinding.FragmentVideoEditBindingImpl;
import com.telsatec.video.databinding.FragmentVideoSaveBindingImpl;
import com.telsatec.video.databinding.VideoFootBindingImpl;
import com.telsatec.video.databinding.VideoHeardBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ErrorReporter;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * reserved to mean "not a layout of this module".
   */
  public static final int LAYOUT_CONTROLLERCROP = 1;

  public static final int LAYOUT_CONTROLLERERASE = 2;

  public static final int LAYOUT_CONTROLLERFILTER = 3;

  public static final int LAYOUT_CONTROLLERSOUND = 4;

  public static final int LAYOUT_CONTROLLERTIME = 5;

  public static final int LAYOUT_DIALOGVOICE = 6;

  public static final int LAYOUT_FRAGMENTVIDEOEDIT = 7;

  public static final int LAYOUT_FRAGMENTVIDEOSAVE = 8;

  public static final int LAYOUT_VIDEOFOOT = 9;

  public static final int LAYOUT_VIDEOHEARD = 10;

  /**
   * Sized for the ten put calls below. Keys are resource ids and values are the local constants
   * that the switch in getDataBinder uses.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_crop, LAYOUT_CONTROLLERCROP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_erase, LAYOUT_CONTROLLERERASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_filter, LAYOUT_CONTROLLERFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_sound, LAYOUT_CONTROLLERSOUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_time, LAYOUT_CONTROLLERTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_voice, LAYOUT_DIALOGVOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_edit, LAYOUT_FRAGMENTVIDEOEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_save, LAYOUT_FRAGMENTVIDEOSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_foot, LAYOUT_VIDEOFOOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_heard, LAYOUT_VIDEOHEARD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.controller_crop (2131492911) maps to 1. R.layout.item_filter is not in
    // the table, so it maps to 0, skips the block and reaches the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A view without a tag cannot be matched to a layout variant. The error is reported and,
        // if ErrorReporter.error returns, the result is null.
        ErrorReporter.error("view must have a tag");
        return null;
      }
      // Each case accepts only the exact "_0" tag string of its layout. Calling equals on the
      // literal also makes a non-String tag simply fail to match. Any mismatch is logged together
      // with the tag that was received, and the result is null.
      switch(localizedLayoutId) {
        case  LAYOUT_CONTROLLERCROP: {
          if ("layout/controller_crop_0".equals(tag)) {
            return new ControllerCropBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for controller_crop is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CONTROLLERERASE: {
          if ("layout/controller_erase_0".equals(tag)) {
            return new ControllerEraseBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for controller_erase is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CONTROLLERFILTER: {
          if ("layout/controller_filter_0".equals(tag)) {
            return new ControllerFilterBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for controller_filter is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CONTROLLERSOUND: {
          if ("layout/controller_sound_0".equals(tag)) {
            return new ControllerSoundBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for controller_sound is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CONTROLLERTIME: {
          if ("layout/controller_time_0".equals(tag)) {
            return new ControllerTimeBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for controller_time is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGVOICE: {
          if ("layout/dialog_voice_0".equals(tag)) {
            return new DialogVoiceBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for dialog_voice is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTVIDEOEDIT: {
          if ("layout/fragment_video_edit_0".equals(tag)) {
            return new FragmentVideoEditBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for fragment_video_edit is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTVIDEOSAVE: {
          if ("layout/fragment_video_save_0".equals(tag)) {
            return new FragmentVideoSaveBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for fragment_video_save is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_VIDEOFOOT: {
          if ("layout/video_foot_0".equals(tag)) {
            return new VideoFootBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for video_foot is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_VIDEOHEARD: {
          if ("layout/video_heard_0".equals(tag)) {
            return new VideoHeardBindingImpl(component, view);
          }
          ErrorLogger.error("The tag for video_heard is invalid. Received: ", tag);
          return null;
        }
      }
    }
    // Reached when layoutId is not one of this module's ten layouts.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard runs before views[0] is read, so a null or empty array never indexes out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. A null tag is reported the same way as in the
      // single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorReporter.error("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without consulting the map. An unknown tag also gives 0, because the
    // lookup yields null, and the null check here avoids unboxing it.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside the four keys 0 to 3.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 5 matches the five mappers added. Bindings for layouts owned by those modules are
    // resolved through them, not through this class.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.album.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps BR field ids to their names, from 0 ("_all") through 3 ("dialog").
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "controller");
      sKeys.put(2, "ctl");
      sKeys.put(3, "dialog");
    }
  }

  /**
   * Uses the same tag strings that getDataBinder checks, so the two directions agree. For example,
   * the tag "layout/video_foot_0" gives R.layout.video_foot here, and INTERNAL_LAYOUT_ID_LOOKUP
   * turns that id into 9.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/controller_crop_0", R.layout.controller_crop);
      sKeys.put("layout/controller_erase_0", R.layout.controller_erase);
      sKeys.put("layout/controller_filter_0", R.layout.controller_filter);
      sKeys.put("layout/controller_sound_0", R.layout.controller_sound);
      sKeys.put("layout/controller_time_0", R.layout.controller_time);
      sKeys.put("layout/dialog_voice_0", R.layout.dialog_voice);
      sKeys.put("layout/fragment_video_edit_0", R.layout.fragment_video_edit);
      sKeys.put("layout/fragment_video_save_0", R.layout.fragment_video_save);
      sKeys.put("layout/video_foot_0", R.layout.video_foot);
      sKeys.put("layout/video_heard_0", R.layout.video_heard);
    }
  }
}
