/*
 * Connects layout resource ids and view tags to the generated binding classes for ten exporter
 * layouts. getDataBinder turns a resource id into a local number 1..10 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before constructing the binding. getLayoutId does the reverse lookup
 * from tag to resource id through InnerLayoutIdLookup. Both tables must list the same layouts and
 * tag strings for the two directions to agree.
 */
package com.ralbenex.exporter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.exporter.databinding.ActivitySaveBindingImpl;
import com.ralbenex.exporter.databinding.DialogQuestionnaireBindingImpl;
import com.ralbenex.exporter.databinding.DialogSaveCustomBindingImpl;
import com.ralbenex.exporter.databinding.DialogSaveQualityCustomBindingImpl;
import com.ralbenex.exporter.databinding.DialogSaveSuccessBindingImpl;
import com.ralbenex.exporter.databinding.FragmentExportImageBindingImpl;
import com.ralbenex.exporter.databinding.FragmentExportVideoBindingImpl;
import com.ralbenex.exporter.databinding.FragmentSaveBindingImpl;
import com.ralbenex.exporter.databinding.ItemFormatSizeBindingImpl;
import com.ralbenex.exporter.databinding.ItemSaveFunctionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and the > 0
   * checks below rely on 0 meaning "not one of these layouts".
   */
  public static final int LAYOUT_ACTIVITYSAVE = 1;

  public static final int LAYOUT_DIALOGQUESTIONNAIRE = 2;

  public static final int LAYOUT_DIALOGSAVECUSTOM = 3;

  public static final int LAYOUT_DIALOGSAVEQUALITYCUSTOM = 4;

  public static final int LAYOUT_DIALOGSAVESUCCESS = 5;

  public static final int LAYOUT_FRAGMENTEXPORTIMAGE = 6;

  public static final int LAYOUT_FRAGMENTEXPORTVIDEO = 7;

  public static final int LAYOUT_FRAGMENTSAVE = 8;

  public static final int LAYOUT_ITEMFORMATSIZE = 9;

  public static final int LAYOUT_ITEMSAVEFUNCTION = 10;

  /**
   * Keyed by R.layout resource id, valued by the LAYOUT_* numbers; it is sized for the ten entries
   * put in the static block.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_save, LAYOUT_ACTIVITYSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_questionnaire, LAYOUT_DIALOGQUESTIONNAIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_save_custom, LAYOUT_DIALOGSAVECUSTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_save_quality_custom, LAYOUT_DIALOGSAVEQUALITYCUSTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_save_success, LAYOUT_DIALOGSAVESUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_export_image, LAYOUT_FRAGMENTEXPORTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_export_video, LAYOUT_FRAGMENTEXPORTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_save, LAYOUT_FRAGMENTSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_format_size, LAYOUT_ITEMFORMATSIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_save_function, LAYOUT_ITEMSAVEFUNCTION);
  }

  /**
   * For example, a view inflated from fragment_save with tag "layout/fragment_save_0" resolves to
   * local number 8 and yields a FragmentSaveBindingImpl. A wrong tag is passed to ErrorReporter,
   * and if that call returns, control breaks out of the switch and null is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id not in the table yields 0, so the method skips straight to null for layouts this
    // mapper does not own.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without a tag cannot be matched, so it is reported and no binding is built.
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
      } else {
        switch(localizedLayoutId) {
          case  LAYOUT_ACTIVITYSAVE: {
            if ("layout/activity_save_0".equals(tag)) {
              return new ActivitySaveBindingImpl(component, view);
            }
            // Passes the received tag along so the report shows what was found instead of the
            // expected string.
            ErrorReporter.report("The tag for activity_save is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_DIALOGQUESTIONNAIRE: {
            if ("layout/dialog_questionnaire_0".equals(tag)) {
              return new DialogQuestionnaireBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for dialog_questionnaire is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_DIALOGSAVECUSTOM: {
            if ("layout/dialog_save_custom_0".equals(tag)) {
              return new DialogSaveCustomBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for dialog_save_custom is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_DIALOGSAVEQUALITYCUSTOM: {
            if ("layout/dialog_save_quality_custom_0".equals(tag)) {
              return new DialogSaveQualityCustomBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for dialog_save_quality_custom is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_DIALOGSAVESUCCESS: {
            if ("layout/dialog_save_success_0".equals(tag)) {
              return new DialogSaveSuccessBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for dialog_save_success is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_FRAGMENTEXPORTIMAGE: {
            if ("layout/fragment_export_image_0".equals(tag)) {
              return new FragmentExportImageBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for fragment_export_image is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_FRAGMENTEXPORTVIDEO: {
            if ("layout/fragment_export_video_0".equals(tag)) {
              return new FragmentExportVideoBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for fragment_export_video is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_FRAGMENTSAVE: {
            if ("layout/fragment_save_0".equals(tag)) {
              return new FragmentSaveBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for fragment_save is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_ITEMFORMATSIZE: {
            if ("layout/item_format_size_0".equals(tag)) {
              return new ItemFormatSizeBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for item_format_size is invalid. Received: ", tag);
          }
          break;
          case  LAYOUT_ITEMSAVEFUNCTION: {
            if ("layout/item_save_function_0".equals(tag)) {
              return new ItemSaveFunctionBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for item_save_function is invalid. Received: ", tag);
          }
          break;
        }
      }
    }
    // Reached for unknown layouts, missing tags and mismatched tags alike.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null before any lookup. Only the first
   * view's tag is examined, and no case constructs a binding, so every path ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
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

  /**
   * Reverse of the tag check: "layout/item_format_size_0" returns R.layout.item_format_size. A
   * null or unrecognised tag returns 0, matching the "not found" value used by the forward lookup.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Ids 0, 1 and 2 map to "_all", "ctl" and "dialog"; any other id gives null, since
   * SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A new list with fresh mapper instances is built on each call: the androidx base adapters
   * mapper plus the album and commont module mappers.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.album.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the binding variable names indexed by their numeric ids, read only by
   * convertBrIdToString.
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
   * Keys are exactly the tag strings compared in getDataBinder, so renaming a layout's tag means
   * changing it in both places.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_save_0", com.ralbenex.exporter.R.layout.activity_save);
      sKeys.put("layout/dialog_questionnaire_0", com.ralbenex.exporter.R.layout.dialog_questionnaire);
      sKeys.put("layout/dialog_save_custom_0", com.ralbenex.exporter.R.layout.dialog_save_custom);
      sKeys.put("layout/dialog_save_quality_custom_0", com.ralbenex.exporter.R.layout.dialog_save_quality_custom);
      sKeys.put("layout/dialog_save_success_0", com.ralbenex.exporter.R.layout.dialog_save_success);
      sKeys.put("layout/fragment_export_image_0", com.ralbenex.exporter.R.layout.fragment_export_image);
      sKeys.put("layout/fragment_export_video_0", com.ralbenex.exporter.R.layout.fragment_export_video);
      sKeys.put("layout/fragment_save_0", com.ralbenex.exporter.R.layout.fragment_save);
      sKeys.put("layout/item_format_size_0", com.ralbenex.exporter.R.layout.item_format_size);
      sKeys.put("layout/item_save_function_0", com.ralbenex.exporter.R.layout.item_save_function);
    }
  }
}
