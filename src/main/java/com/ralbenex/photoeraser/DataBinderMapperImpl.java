/*
 * Maps this module's 19 data-binding layouts to their generated binding classes. A static
 * SparseIntArray turns R.layout ids into dense local ids that drive a switch in getDataBinder.
 * Before building a layout's BindingImpl, it checks the root view's tag against the one string
 * expected for that layout. A mismatch is reported and yields null. LayoutIdMap supplies the
 * reverse mapping, from tag string to resource id, for getLayoutId, and BrIdMap names the
 * binding-resource ids. collectDependencies lists five further mappers, and the multi-view
 * getDataBinder builds nothing.
 */
package com.ralbenex.photoeraser;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.databinding.CtlPhotoEraserBlurBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserCloneBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserComposeBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserCropBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserDeleteNewBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserDeleteTextBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserEffectBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserFaceFilterBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserLineEraseBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserMosaicBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserPatchBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserQuickDeleteBindingImpl;
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserRecoverBindingImpl;
import com.ralbenex.photoeraser.databinding.DialogFirstTipBindingImpl;
import com.ralbenex.photoeraser.databinding.EraseDrawerLeftLayoutBindingImpl;
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBindingImpl;
import com.ralbenex.photoeraser.databinding.IncludePeControllerHeadBindingImpl;
import com.ralbenex.photoeraser.databinding.IncludePeHeadBindingImpl;
import com.ralbenex.photoeraser.databinding.ItemGpuimageFilterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ErrorReporter;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 19 with no gaps, and none may be 0. SparseIntArray.get returns 0 for
   * an unregistered key, and getDataBinder reads 0 as an unknown layout. Adding a layout takes a
   * new constant, an entry in both static tables and a case in the switch.
   */
  public static final int LAYOUT_CTLPHOTOERASERBLUR = 1;

  public static final int LAYOUT_CTLPHOTOERASERCLONE = 2;

  public static final int LAYOUT_CTLPHOTOERASERCOMPOSE = 3;

  public static final int LAYOUT_CTLPHOTOERASERCROP = 4;

  public static final int LAYOUT_CTLPHOTOERASERDELETENEW = 5;

  public static final int LAYOUT_CTLPHOTOERASERDELETETEXT = 6;

  public static final int LAYOUT_CTLPHOTOERASEREFFECT = 7;

  public static final int LAYOUT_CTLPHOTOERASERFACEFILTER = 8;

  public static final int LAYOUT_CTLPHOTOERASERLINEERASE = 9;

  public static final int LAYOUT_CTLPHOTOERASERMOSAIC = 10;

  public static final int LAYOUT_CTLPHOTOERASERPATCH = 11;

  public static final int LAYOUT_CTLPHOTOERASERQUICKDELETE = 12;

  public static final int LAYOUT_CTLPHOTOERASERRECOVER = 13;

  public static final int LAYOUT_DIALOGFIRSTTIP = 14;

  public static final int LAYOUT_ERASEDRAWERLEFTLAYOUT = 15;

  public static final int LAYOUT_FRAGMENTPHOTOERASER = 16;

  public static final int LAYOUT_INCLUDEPECONTROLLERHEAD = 17;

  public static final int LAYOUT_INCLUDEPEHEAD = 18;

  public static final int LAYOUT_ITEMGPUIMAGEFILTER = 19;

  /**
   * Translates R.layout resource ids into the local constants above so the switch can branch on
   * them; the capacity 19 equals the number of entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Each line pairs one layout resource with its local id. The same 19 resources appear in
    // LayoutIdMap under their tag strings, so the two tables have to stay in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_blur, LAYOUT_CTLPHOTOERASERBLUR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_clone, LAYOUT_CTLPHOTOERASERCLONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_compose, LAYOUT_CTLPHOTOERASERCOMPOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_crop, LAYOUT_CTLPHOTOERASERCROP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_delete_new, LAYOUT_CTLPHOTOERASERDELETENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_delete_text, LAYOUT_CTLPHOTOERASERDELETETEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_effect, LAYOUT_CTLPHOTOERASEREFFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_face_filter, LAYOUT_CTLPHOTOERASERFACEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_line_erase, LAYOUT_CTLPHOTOERASERLINEERASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_mosaic, LAYOUT_CTLPHOTOERASERMOSAIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_patch, LAYOUT_CTLPHOTOERASERPATCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_quick_delete, LAYOUT_CTLPHOTOERASERQUICKDELETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ctl_photo_eraser_recover, LAYOUT_CTLPHOTOERASERRECOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_first_tip, LAYOUT_DIALOGFIRSTTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.erase_drawer_left_layout, LAYOUT_ERASEDRAWERLEFTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_eraser, LAYOUT_FRAGMENTPHOTOERASER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_pe_controller_head, LAYOUT_INCLUDEPECONTROLLERHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_pe_head, LAYOUT_INCLUDEPEHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_gpuimage_filter, LAYOUT_ITEMGPUIMAGEFILTER);
  }

  /**
   * Builds a new list on each call from the base-adapters mapper and the mappers of four other
   * packages; the capacity 5 equals the number of add calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    result.add(new com.ralbenex.fu.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    return result;
  }

  /**
   * Creates the binding for a single root view in three steps: map the resource id to a local id,
   * check the view's tag, and construct the matching BindingImpl from component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId gives 0 and skips to the final return null. For example,
    // R.layout.dialog_first_tip gives 14, which selects the LAYOUT_DIALOGFIRSTTIP case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A missing tag is only passed to ErrorLogger.error here; if that call returns, control
        // falls past the switch to the final return null.
        ErrorLogger.error("view must have a tag");
      } else {
        // Every case has the same shape. The literal-first equals makes a tag of any type, even a
        // non-String, compare false rather than throw. A mismatch is then reported with the
        // received tag, and null is returned.
        switch(localizedLayoutId) {
          case  LAYOUT_CTLPHOTOERASERBLUR: {
            // Only this exact string matches; any other tag on a view inflated from
            // ctl_photo_eraser_blur is reported.
            if ("layout/ctl_photo_eraser_blur_0".equals(tag)) {
              return new CtlPhotoEraserBlurBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_blur is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERCLONE: {
            if ("layout/ctl_photo_eraser_clone_0".equals(tag)) {
              return new CtlPhotoEraserCloneBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_clone is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERCOMPOSE: {
            if ("layout/ctl_photo_eraser_compose_0".equals(tag)) {
              return new CtlPhotoEraserComposeBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_compose is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERCROP: {
            if ("layout/ctl_photo_eraser_crop_0".equals(tag)) {
              return new CtlPhotoEraserCropBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_crop is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERDELETENEW: {
            if ("layout/ctl_photo_eraser_delete_new_0".equals(tag)) {
              return new CtlPhotoEraserDeleteNewBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_delete_new is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERDELETETEXT: {
            if ("layout/ctl_photo_eraser_delete_text_0".equals(tag)) {
              return new CtlPhotoEraserDeleteTextBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_delete_text is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASEREFFECT: {
            if ("layout/ctl_photo_eraser_effect_0".equals(tag)) {
              return new CtlPhotoEraserEffectBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_effect is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERFACEFILTER: {
            if ("layout/ctl_photo_eraser_face_filter_0".equals(tag)) {
              return new CtlPhotoEraserFaceFilterBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_face_filter is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERLINEERASE: {
            if ("layout/ctl_photo_eraser_line_erase_0".equals(tag)) {
              return new CtlPhotoEraserLineEraseBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_line_erase is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERMOSAIC: {
            if ("layout/ctl_photo_eraser_mosaic_0".equals(tag)) {
              return new CtlPhotoEraserMosaicBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_mosaic is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERPATCH: {
            if ("layout/ctl_photo_eraser_patch_0".equals(tag)) {
              return new CtlPhotoEraserPatchBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_patch is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERQUICKDELETE: {
            if ("layout/ctl_photo_eraser_quick_delete_0".equals(tag)) {
              return new CtlPhotoEraserQuickDeleteBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_quick_delete is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_CTLPHOTOERASERRECOVER: {
            if ("layout/ctl_photo_eraser_recover_0".equals(tag)) {
              return new CtlPhotoEraserRecoverBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for ctl_photo_eraser_recover is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_DIALOGFIRSTTIP: {
            if ("layout/dialog_first_tip_0".equals(tag)) {
              return new DialogFirstTipBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for dialog_first_tip is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_ERASEDRAWERLEFTLAYOUT: {
            if ("layout/erase_drawer_left_layout_0".equals(tag)) {
              return new EraseDrawerLeftLayoutBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for erase_drawer_left_layout is invalid. Received: ", tag);
            return null;
          }
          // For example, a view tagged "layout/fragment_photo_eraser_0" and passed with
          // R.layout.fragment_photo_eraser yields a FragmentPhotoEraserBindingImpl. The same tag
          // passed with a different layoutId lands in another case and fails that case's
          // comparison.
          case  LAYOUT_FRAGMENTPHOTOERASER: {
            if ("layout/fragment_photo_eraser_0".equals(tag)) {
              return new FragmentPhotoEraserBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for fragment_photo_eraser is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_INCLUDEPECONTROLLERHEAD: {
            if ("layout/include_pe_controller_head_0".equals(tag)) {
              return new IncludePeControllerHeadBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for include_pe_controller_head is invalid. Received: ", tag);
            return null;
          }
          case  LAYOUT_INCLUDEPEHEAD: {
            if ("layout/include_pe_head_0".equals(tag)) {
              return new IncludePeHeadBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for include_pe_head is invalid. Received: ", tag);
            return null;
          }
          // This is the last local id. The lookup returns only stored values 1 to 19, or 0, so the
          // switch is never reached with any other value.
          case  LAYOUT_ITEMGPUIMAGEFILTER: {
            if ("layout/item_gpuimage_filter_0".equals(tag)) {
              return new ItemGpuimageFilterBindingImpl(component, view);
            }
            ErrorReporter.report("The tag for item_gpuimage_filter is invalid. Received: ", tag);
            return null;
          }
        }
      }
    }
    // This line is reached for unregistered layouts and, if ErrorLogger.error returns, for a null
    // tag.
    return null;
  }

  /**
   * Handles bindings whose root is several views. It returns null at once for a null or empty
   * array; otherwise it checks only the first view's tag. No branch constructs a binding, so the
   * result is null for every input.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Reading views[0] cannot go out of bounds because the empty array returned above.
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorLogger.error("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to its R.layout id through LayoutIdMap. A null tag and an
   * unmapped tag both give 0, and the Integer is unboxed only after its null check. For example,
   * "layout/include_pe_head_0" gives R.layout.include_pe_head.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for ids outside 0 to 3; for example, 2 gives "dialog" and 4 gives
   * null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BrIdMap.brNames.get(localId);
  }

  public static class BrIdMap {
    /**
     * The ids 0 to 3 are contiguous, and the capacity 4 matches the number of entries put in the
     * static block.
     */
    public static final SparseArray<String> brNames = new SparseArray<String>(4);

    static {
      brNames.put(0, "_all");
      brNames.put(1, "ctl");
      brNames.put(2, "dialog");
      brNames.put(3, "ftagment");
    }
  }

  /**
   * Keys are the exact tags that getDataBinder compares against. If a key here has no entry in
   * INTERNAL_LAYOUT_ID_LOOKUP, getLayoutId still resolves its tag, but getDataBinder returns null
   * for that layout.
   */
  public static class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(19);
    static {
      // Keys match case-sensitively and in full, so a tag that differs from a key even in its
      // suffix is unmapped and getLayoutId returns 0.
      layoutIds.put("layout/ctl_photo_eraser_blur_0", R.layout.ctl_photo_eraser_blur);
      layoutIds.put("layout/ctl_photo_eraser_clone_0", R.layout.ctl_photo_eraser_clone);
      layoutIds.put("layout/ctl_photo_eraser_compose_0", R.layout.ctl_photo_eraser_compose);
      layoutIds.put("layout/ctl_photo_eraser_crop_0", R.layout.ctl_photo_eraser_crop);
      layoutIds.put("layout/ctl_photo_eraser_delete_new_0", R.layout.ctl_photo_eraser_delete_new);
      layoutIds.put("layout/ctl_photo_eraser_delete_text_0", R.layout.ctl_photo_eraser_delete_text);
      layoutIds.put("layout/ctl_photo_eraser_effect_0", R.layout.ctl_photo_eraser_effect);
      layoutIds.put("layout/ctl_photo_eraser_face_filter_0", R.layout.ctl_photo_eraser_face_filter);
      layoutIds.put("layout/ctl_photo_eraser_line_erase_0", R.layout.ctl_photo_eraser_line_erase);
      layoutIds.put("layout/ctl_photo_eraser_mosaic_0", R.layout.ctl_photo_eraser_mosaic);
      layoutIds.put("layout/ctl_photo_eraser_patch_0", R.layout.ctl_photo_eraser_patch);
      layoutIds.put("layout/ctl_photo_eraser_quick_delete_0", R.layout.ctl_photo_eraser_quick_delete);
      layoutIds.put("layout/ctl_photo_eraser_recover_0", R.layout.ctl_photo_eraser_recover);
      layoutIds.put("layout/dialog_first_tip_0", R.layout.dialog_first_tip);
      layoutIds.put("layout/erase_drawer_left_layout_0", R.layout.erase_drawer_left_layout);
      layoutIds.put("layout/fragment_photo_eraser_0", R.layout.fragment_photo_eraser);
      layoutIds.put("layout/include_pe_controller_head_0", R.layout.include_pe_controller_head);
      layoutIds.put("layout/include_pe_head_0", R.layout.include_pe_head);
      layoutIds.put("layout/item_gpuimage_filter_0", R.layout.item_gpuimage_filter);
    }
  }
}
