/*
 * Maps this module's four data-binding layouts to their generated binding classes. A layout
 * resource id is first turned into a local code from 1 to 4 through INTERNAL_LAYOUT_ID_LOOKUP. The
 * root view's tag must then equal the exact "layout/<name>_0" string before the matching
 * *BindingImpl is built, and every other outcome yields null. getLayoutId runs the reverse path,
 * from tag string to resource id, through InnerLayoutIdLookup. collectDependencies hands the
 * framework three more mappers so that layouts outside this module also resolve.
 */
package com.ralbenex.photorecover;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photorecover.databinding.FragmentOldPhotoRecoverBindingImpl;
import com.ralbenex.photorecover.databinding.FragmentResolutionEnhanceBindingImpl;
import com.ralbenex.photorecover.databinding.IncludeOldPhotoRecoverHeadBindingImpl;
import com.ralbenex.photorecover.databinding.IncludeResolutionEnhanceHeadBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ErrorReporter;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so the "> 0"
   * checks below read 0 as "not a layout of this module".
   */
  public static final int LAYOUT_FRAGMENTOLDPHOTORECOVER = 1;

  public static final int LAYOUT_FRAGMENTRESOLUTIONENHANCE = 2;

  public static final int LAYOUT_INCLUDEOLDPHOTORECOVERHEAD = 3;

  public static final int LAYOUT_INCLUDERESOLUTIONENHANCEHEAD = 4;

  /**
   * Keyed by R.layout resource id and filled with the four entries in the static block that
   * follows.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralbenex.photorecover.R.layout.fragment_old_photo_recover, LAYOUT_FRAGMENTOLDPHOTORECOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralbenex.photorecover.R.layout.fragment_resolution_enhance, LAYOUT_FRAGMENTRESOLUTIONENHANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralbenex.photorecover.R.layout.include_old_photo_recover_head, LAYOUT_INCLUDEOLDPHOTORECOVERHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ralbenex.photorecover.R.layout.include_resolution_enhance_head, LAYOUT_INCLUDERESOLUTIONENHANCEHEAD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id from another module misses the lookup and gives 0, so control skips to the
    // final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null tag is reported and answered with null rather than picking a binding by guess.
      final Object tag = view.getTag();
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
        return null;
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTOLDPHOTORECOVER: {
          // The match is exact, suffix included: a root tagged
          // "layout/fragment_old_photo_recover_1" is logged and gets null.
          if ("layout/fragment_old_photo_recover_0".equals(tag)) {
            return new FragmentOldPhotoRecoverBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_old_photo_recover is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTRESOLUTIONENHANCE: {
          if ("layout/fragment_resolution_enhance_0".equals(tag)) {
            return new FragmentResolutionEnhanceBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_resolution_enhance is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDEOLDPHOTORECOVERHEAD: {
          if ("layout/include_old_photo_recover_head_0".equals(tag)) {
            return new IncludeOldPhotoRecoverHeadBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for include_old_photo_recover_head is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDERESOLUTIONENHANCEHEAD: {
          if ("layout/include_resolution_enhance_head_0".equals(tag)) {
            return new IncludeResolutionEnhanceHeadBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for include_resolution_enhance_head is invalid. Received: ", tag);
          return null;
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This multi-root variant builds no binding for any of the four layouts, so it returns null on
    // every path, including a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value an unknown tag gets, so callers cannot tell the two
    // cases apart.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/include_resolution_enhance_head_0" gives
    // R.layout.include_resolution_enhance_head, and any unlisted string misses and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null on a miss, so any id other than 0, 1 or 2 comes back null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding-variable ids by position, where 0 is the catch-all "_all" entry.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "ctl");
      sKeys.put(2, "dialog");
    }
  }

  /**
   * Holds the same four layouts as INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string instead of
   * resource id.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_old_photo_recover_0", com.ralbenex.photorecover.R.layout.fragment_old_photo_recover);
      sKeys.put("layout/fragment_resolution_enhance_0", com.ralbenex.photorecover.R.layout.fragment_resolution_enhance);
      sKeys.put("layout/include_old_photo_recover_head_0", com.ralbenex.photorecover.R.layout.include_old_photo_recover_head);
      sKeys.put("layout/include_resolution_enhance_head_0", com.ralbenex.photorecover.R.layout.include_resolution_enhance_head);
    }
  }
}
