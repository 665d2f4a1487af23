package com.ralbenex.tutorial;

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

/**
 * Data-binding mapper for a module with no binding layouts. Both getDataBinder overloads return
 * null on every path. getLayoutId and convertBrIdToString read from the static lookup tables
 * below. collectDependencies hands the framework two other mappers to consult.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The table is empty, so get() returns the default 0 for any layoutId and the tag check is
   * skipped.
   */
  public static final SparseIntArray viewTagIds = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      if (viewTagIds.get(layoutId) > 0)  {
        if (view.getTag() == null) {
          ErrorLogger.log("view must have a tag");
          return null;
        }
      }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below, so an empty or null array returns null instead of
    // throwing.
    if(views == null || views.length == 0) {
      return null;
    }
      if (viewTagIds.get(layoutId) > 0) {
        if (views[0].getTag() == null) {
          ErrorLogger.log("view must have a tag");
          return null;
        }
      }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
    // Unknown tags resolve to 0; the null check avoids an unboxing NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any id outside 0 to 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for exactly the two dependency mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps BR field ids to their binding variable names, with 0 reserved for "_all".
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
   * Left empty, so every tag lookup in getLayoutId misses.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
