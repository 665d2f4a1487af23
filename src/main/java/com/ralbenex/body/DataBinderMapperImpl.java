/*
 * Maps this module's layout resources to their view-binding classes, so that an inflated layout
 * root becomes the matching typed binding object. A layout resource id is first turned into a
 * small internal code through layoutIdToCode; getDataBinder then switches on that code, checks the
 * root view's tag against the expected tag string and constructs the binding. getLayoutId runs the
 * other way, from a tag string back to a resource id, and convertBrIdToString turns a binding
 * variable id into its name. collectDependencies names the mappers of other modules whose layouts
 * and ids are resolved alongside this one. All lookup tables are static, are filled once when the
 * class loads and are only read afterwards.
 */
package com.ralbenex.body;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.databinding.CtlBbComposeBindingImpl;
import com.ralbenex.body.databinding.CtlBbCropBindingImpl;
import com.ralbenex.body.databinding.CtlBbEliminateAcneBindingImpl;
import com.ralbenex.body.databinding.CtlBbFaceFilterBindingImpl;
import com.ralbenex.body.databinding.CtlBbFacialRemodelingBindingImpl;
import com.ralbenex.body.databinding.CtlBbFacialRemodelingBottomViewBindingImpl;
import com.ralbenex.body.databinding.CtlBbLongLegsBindingImpl;
import com.ralbenex.body.databinding.CtlBbMuscleBindingImpl;
import com.ralbenex.body.databinding.CtlBbOneKeyBindingImpl;
import com.ralbenex.body.databinding.CtlBbPlumpBindingImpl;
import com.ralbenex.body.databinding.CtlBbSkinBindingImpl;
import com.ralbenex.body.databinding.CtlBbThinBindingImpl;
import com.ralbenex.body.databinding.CtlBbThinBodyBindingImpl;
import com.ralbenex.body.databinding.CtlBbWhitenFixBindingImpl;
import com.ralbenex.body.databinding.CtlBbWrinkleRemovalBindingImpl;
import com.ralbenex.body.databinding.FragmentBodyBeautifyBindingImpl;
import com.ralbenex.body.databinding.IncludeBbControllerHeadBindingImpl;
import com.ralbenex.body.databinding.IncludeControllerLayoutBindingImpl;
import com.ralbenex.body.databinding.IncludeCtlBottomCloseBindingImpl;
import com.ralbenex.body.databinding.IncludeHeadBindingImpl;
import com.ralbenex.body.databinding.ItemBodyBeautifyCtlBindingImpl;
import com.ralbenex.body.databinding.ItemBodyBeautifyCtlLandscapeBindingImpl;
import com.ralbenex.body.databinding.ItemMuscleBindingImpl;
import com.ralbenex.body.databinding.ItemSkinBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ErrorLogger;

/**
 * Four lookup tables must stay consistent: layoutIdToCode, the switch cases in getDataBinder, the
 * tag strings those cases test, and InnerLayoutIdLookup. Adding a layout means adding a code
 * constant, a layoutIdToCode entry, a case with its tag string and binding class, and an
 * InnerLayoutIdLookup entry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The codes run contiguously from 1 to 24, and none of them is 0. SparseIntArray.get returns 0
   * for a missing key, so 0 can only mean "not a layout of this module".
   */
  public static final int LAYOUT_CTLBBCOMPOSE = 1;

  public static final int LAYOUT_CTLBBCROP = 2;

  public static final int LAYOUT_CTLBBELIMINATEACNE = 3;

  public static final int LAYOUT_CTLBBFACEFILTER = 4;

  public static final int LAYOUT_CTLBBFACIALREMODELING = 5;

  public static final int LAYOUT_CTLBBFACIALREMODELINGBOTTOMVIEW = 6;

  public static final int LAYOUT_CTLBBLONGLEGS = 7;

  public static final int LAYOUT_CTLBBMUSCLE = 8;

  public static final int LAYOUT_CTLBBONEKEY = 9;

  public static final int LAYOUT_CTLBBPLUMP = 10;

  public static final int LAYOUT_CTLBBSKIN = 11;

  public static final int LAYOUT_CTLBBTHIN = 12;

  public static final int LAYOUT_CTLBBTHINBODY = 13;

  public static final int LAYOUT_CTLBBWHITENFIX = 14;

  public static final int LAYOUT_CTLBBWRINKLEREMOVAL = 15;

  public static final int LAYOUT_FRAGMENTBODYBEAUTIFY = 16;

  public static final int LAYOUT_INCLUDEBBCONTROLLERHEAD = 17;

  public static final int LAYOUT_INCLUDECONTROLLERLAYOUT = 18;

  public static final int LAYOUT_INCLUDECTLBOTTOMCLOSE = 19;

  public static final int LAYOUT_INCLUDEHEAD = 20;

  public static final int LAYOUT_ITEMBODYBEAUTIFYCTL = 21;

  public static final int LAYOUT_ITEMBODYBEAUTIFYCTLLANDSCAPE = 22;

  public static final int LAYOUT_ITEMMUSCLE = 23;

  public static final int LAYOUT_ITEMSKIN = 24;

  /**
   * The capacity of 24 equals the number of entries put in the static block below. It is only an
   * initial size, and the array would grow if more layouts were added.
   */
  public static final SparseIntArray layoutIdToCode = new SparseIntArray(24);

  static {
    // Keys are the resource ids from R.layout and values are the local codes. For example,
    // R.layout.ctl_bb_crop maps to 2, which is LAYOUT_CTLBBCROP.
    layoutIdToCode.put(R.layout.ctl_bb_compose, LAYOUT_CTLBBCOMPOSE);
    layoutIdToCode.put(R.layout.ctl_bb_crop, LAYOUT_CTLBBCROP);
    layoutIdToCode.put(R.layout.ctl_bb_eliminate_acne, LAYOUT_CTLBBELIMINATEACNE);
    layoutIdToCode.put(R.layout.ctl_bb_face_filter, LAYOUT_CTLBBFACEFILTER);
    layoutIdToCode.put(R.layout.ctl_bb_facial_remodeling, LAYOUT_CTLBBFACIALREMODELING);
    layoutIdToCode.put(R.layout.ctl_bb_facial_remodeling_bottom_view, LAYOUT_CTLBBFACIALREMODELINGBOTTOMVIEW);
    layoutIdToCode.put(R.layout.ctl_bb_long_legs, LAYOUT_CTLBBLONGLEGS);
    layoutIdToCode.put(R.layout.ctl_bb_muscle, LAYOUT_CTLBBMUSCLE);
    layoutIdToCode.put(R.layout.ctl_bb_one_key, LAYOUT_CTLBBONEKEY);
    layoutIdToCode.put(R.layout.ctl_bb_plump, LAYOUT_CTLBBPLUMP);
    layoutIdToCode.put(R.layout.ctl_bb_skin, LAYOUT_CTLBBSKIN);
    layoutIdToCode.put(R.layout.ctl_bb_thin, LAYOUT_CTLBBTHIN);
    layoutIdToCode.put(R.layout.ctl_bb_thin_body, LAYOUT_CTLBBTHINBODY);
    layoutIdToCode.put(R.layout.ctl_bb_whiten_fix, LAYOUT_CTLBBWHITENFIX);
    layoutIdToCode.put(R.layout.ctl_bb_wrinkle_removal, LAYOUT_CTLBBWRINKLEREMOVAL);
    layoutIdToCode.put(R.layout.fragment_body_beautify, LAYOUT_FRAGMENTBODYBEAUTIFY);
    layoutIdToCode.put(R.layout.include_bb_controller_head, LAYOUT_INCLUDEBBCONTROLLERHEAD);
    layoutIdToCode.put(R.layout.include_controller_layout, LAYOUT_INCLUDECONTROLLERLAYOUT);
    layoutIdToCode.put(R.layout.include_ctl_bottom_close, LAYOUT_INCLUDECTLBOTTOMCLOSE);
    layoutIdToCode.put(R.layout.include_head, LAYOUT_INCLUDEHEAD);
    layoutIdToCode.put(R.layout.item_body_beautify_ctl, LAYOUT_ITEMBODYBEAUTIFYCTL);
    layoutIdToCode.put(R.layout.item_body_beautify_ctl_landscape, LAYOUT_ITEMBODYBEAUTIFYCTLLANDSCAPE);
    layoutIdToCode.put(R.layout.item_muscle, LAYOUT_ITEMMUSCLE);
    layoutIdToCode.put(R.layout.item_skin, LAYOUT_ITEMSKIN);
  }

  /**
   * Returns a new list on each call, holding the base-adapter mapper first and then four mappers
   * from other packages of the app. The data binding library can then resolve layouts and variable
   * ids that those modules own.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 5 matches the five mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    result.add(new com.ralbenex.fu.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns a binding only when layoutId belongs to this module and the view's tag matches that
   * layout's expected tag. Every other path returns null, so callers must handle a null result.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here and skips the whole block. That lets other mappers handle
    // layouts this module does not own.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the key that ties an inflated view to its layout variant. A root view without a
      // tag cannot be matched to any case, so the method reports the problem and returns null.
      final Object tag = view.getTag();
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
        return null;
      }
      // Each case compares the tag with one fixed string that ends in "_0" and constructs a
      // binding only on an exact match. These strings must equal the keys in InnerLayoutIdLookup,
      // or getLayoutId and this switch would disagree.
      switch(localizedLayoutId) {
        // Worked case: layoutId R.layout.ctl_bb_compose gives code 1. A view tagged
        // "layout/ctl_bb_compose_0" then yields a CtlBbComposeBindingImpl, while any other tag is
        // reported and yields null.
        case  LAYOUT_CTLBBCOMPOSE: {
          // The literal is the receiver of equals, so the call is well defined for any tag object.
          // A tag that is not a String never equals it and falls through to the report.
          if ("layout/ctl_bb_compose_0".equals(tag)) {
            return new CtlBbComposeBindingImpl(component, view);
          }
          // The received tag is passed along with the message, so the report shows what was
          // actually found on the view.
          ErrorReporter.report("The tag for ctl_bb_compose is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBCROP: {
          if ("layout/ctl_bb_crop_0".equals(tag)) {
            return new CtlBbCropBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_crop is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBELIMINATEACNE: {
          if ("layout/ctl_bb_eliminate_acne_0".equals(tag)) {
            return new CtlBbEliminateAcneBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_eliminate_acne is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBFACEFILTER: {
          if ("layout/ctl_bb_face_filter_0".equals(tag)) {
            return new CtlBbFaceFilterBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_face_filter is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBFACIALREMODELING: {
          if ("layout/ctl_bb_facial_remodeling_0".equals(tag)) {
            return new CtlBbFacialRemodelingBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_facial_remodeling is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBFACIALREMODELINGBOTTOMVIEW: {
          if ("layout/ctl_bb_facial_remodeling_bottom_view_0".equals(tag)) {
            return new CtlBbFacialRemodelingBottomViewBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_facial_remodeling_bottom_view is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBLONGLEGS: {
          if ("layout/ctl_bb_long_legs_0".equals(tag)) {
            return new CtlBbLongLegsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_long_legs is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBMUSCLE: {
          if ("layout/ctl_bb_muscle_0".equals(tag)) {
            return new CtlBbMuscleBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_muscle is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBONEKEY: {
          if ("layout/ctl_bb_one_key_0".equals(tag)) {
            return new CtlBbOneKeyBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_one_key is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBPLUMP: {
          if ("layout/ctl_bb_plump_0".equals(tag)) {
            return new CtlBbPlumpBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_plump is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBSKIN: {
          if ("layout/ctl_bb_skin_0".equals(tag)) {
            return new CtlBbSkinBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_skin is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBTHIN: {
          if ("layout/ctl_bb_thin_0".equals(tag)) {
            return new CtlBbThinBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_thin is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBTHINBODY: {
          if ("layout/ctl_bb_thin_body_0".equals(tag)) {
            return new CtlBbThinBodyBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_thin_body is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBWHITENFIX: {
          if ("layout/ctl_bb_whiten_fix_0".equals(tag)) {
            return new CtlBbWhitenFixBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_whiten_fix is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_CTLBBWRINKLEREMOVAL: {
          if ("layout/ctl_bb_wrinkle_removal_0".equals(tag)) {
            return new CtlBbWrinkleRemovalBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for ctl_bb_wrinkle_removal is invalid. Received: ", tag);
          return null;
        }
        // The fragment layout follows the same pattern as the controller layouts. Only the tag
        // "layout/fragment_body_beautify_0" produces its binding.
        case  LAYOUT_FRAGMENTBODYBEAUTIFY: {
          if ("layout/fragment_body_beautify_0".equals(tag)) {
            return new FragmentBodyBeautifyBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_body_beautify is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDEBBCONTROLLERHEAD: {
          if ("layout/include_bb_controller_head_0".equals(tag)) {
            return new IncludeBbControllerHeadBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for include_bb_controller_head is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDECONTROLLERLAYOUT: {
          if ("layout/include_controller_layout_0".equals(tag)) {
            return new IncludeControllerLayoutBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for include_controller_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDECTLBOTTOMCLOSE: {
          if ("layout/include_ctl_bottom_close_0".equals(tag)) {
            return new IncludeCtlBottomCloseBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for include_ctl_bottom_close is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDEHEAD: {
          if ("layout/include_head_0".equals(tag)) {
            return new IncludeHeadBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for include_head is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMBODYBEAUTIFYCTL: {
          if ("layout/item_body_beautify_ctl_0".equals(tag)) {
            return new ItemBodyBeautifyCtlBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_body_beautify_ctl is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMBODYBEAUTIFYCTLLANDSCAPE: {
          if ("layout/item_body_beautify_ctl_landscape_0".equals(tag)) {
            return new ItemBodyBeautifyCtlLandscapeBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_body_beautify_ctl_landscape is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMMUSCLE: {
          if ("layout/item_muscle_0".equals(tag)) {
            return new ItemMuscleBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_muscle is invalid. Received: ", tag);
          return null;
        }
        // This is the last code, 24. A new layout would need a case after this one, with a code
        // above 24.
        case  LAYOUT_ITEMSKIN: {
          if ("layout/item_skin_0".equals(tag)) {
            return new ItemSkinBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_skin is invalid. Received: ", tag);
          return null;
        }
      }
    }
    // This is reached when layoutIdToCode has no entry for layoutId. Without a default branch, a
    // code with no matching case would also end up here.
    return null;
  }

  /**
   * This overload receives several root views for one layout, and only the first view's tag is
   * examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The guard keeps views[0] from being read on a null or empty array. Either case returns null
    // at once.
    if(views == null || views.length == 0) {
      return null;
    }
    // As in the single-view overload, a code of 0 means the layout is not one of this module's
    // layouts.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // The views are not checked for null elements, so views[0] must be non-null when the layout
      // is known.
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Translates a layout tag string into its R.layout resource id, returning 0 for a null tag or an
   * unknown one. For example, "layout/item_skin_0" returns R.layout.item_skin.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes before the map lookup, so a null tag returns 0 directly instead of
    // being looked up as a key.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an absent key, which the next lines turn into 0. That matches
    // the value used elsewhere in this class for "not this module's layout".
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    if(tmpVal == null) {
      return 0;
    }
    else {
      return tmpVal.intValue();
    }
  }

  /**
   * Looks up the name of a binding variable by its numeric id. For example, 2 gives "dialog".
   * SparseArray.get returns null for an id outside 0..3, so callers may receive null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holds the variable-id-to-name table in a nested class, so it is filled when that class is
   * first used.
   */
  public static class InnerBrLookup {
    /**
     * The capacity of 4 matches the four ids, 0 to 3, put below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<>(4);

    static {
      // Id 0 is paired with "_all". The other ids are paired with the variable names "ctl",
      // "dialog" and "fragment".
      sKeys.put(0, "_all");
      sKeys.put(1, "ctl");
      sKeys.put(2, "dialog");
      sKeys.put(3, "fragment");
    }
  }

  /**
   * Holds the reverse table used by getLayoutId. It is kept in its own nested class, so the map is
   * built only when a tag lookup first occurs.
   */
  public static class InnerLayoutIdLookup {
    /**
     * The map has 24 entries, one per layout code in the outer class, and every key ends in "_0"
     * like the tags tested in getDataBinder.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Each key is "layout/" plus the resource name plus "_0", and each value is that layout's
      // resource id. For example, "layout/ctl_bb_compose_0" maps to R.layout.ctl_bb_compose.
      sKeys.put("layout/ctl_bb_compose_0", R.layout.ctl_bb_compose);
      sKeys.put("layout/ctl_bb_crop_0", R.layout.ctl_bb_crop);
      sKeys.put("layout/ctl_bb_eliminate_acne_0", R.layout.ctl_bb_eliminate_acne);
      sKeys.put("layout/ctl_bb_face_filter_0", R.layout.ctl_bb_face_filter);
      sKeys.put("layout/ctl_bb_facial_remodeling_0", R.layout.ctl_bb_facial_remodeling);
      sKeys.put("layout/ctl_bb_facial_remodeling_bottom_view_0", R.layout.ctl_bb_facial_remodeling_bottom_view);
      sKeys.put("layout/ctl_bb_long_legs_0", R.layout.ctl_bb_long_legs);
      sKeys.put("layout/ctl_bb_muscle_0", R.layout.ctl_bb_muscle);
      sKeys.put("layout/ctl_bb_one_key_0", R.layout.ctl_bb_one_key);
      sKeys.put("layout/ctl_bb_plump_0", R.layout.ctl_bb_plump);
      sKeys.put("layout/ctl_bb_skin_0", R.layout.ctl_bb_skin);
      sKeys.put("layout/ctl_bb_thin_0", R.layout.ctl_bb_thin);
      sKeys.put("layout/ctl_bb_thin_body_0", R.layout.ctl_bb_thin_body);
      sKeys.put("layout/ctl_bb_whiten_fix_0", R.layout.ctl_bb_whiten_fix);
      sKeys.put("layout/ctl_bb_wrinkle_removal_0", R.layout.ctl_bb_wrinkle_removal);
      sKeys.put("layout/fragment_body_beautify_0", R.layout.fragment_body_beautify);
      sKeys.put("layout/include_bb_controller_head_0", R.layout.include_bb_controller_head);
      sKeys.put("layout/include_controller_layout_0", R.layout.include_controller_layout);
      sKeys.put("layout/include_ctl_bottom_close_0", R.layout.include_ctl_bottom_close);
      sKeys.put("layout/include_head_0", R.layout.include_head);
      sKeys.put("layout/item_body_beautify_ctl_0", R.layout.item_body_beautify_ctl);
      sKeys.put("layout/item_body_beautify_ctl_landscape_0", R.layout.item_body_beautify_ctl_landscape);
      sKeys.put("layout/item_muscle_0", R.layout.item_muscle);
      sKeys.put("layout/item_skin_0", R.layout.item_skin);
    }
  }
}
