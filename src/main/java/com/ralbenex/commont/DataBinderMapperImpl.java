/*
 * Turns inflated views into typed binding objects for seventeen layouts. A layout resource id is
 * first translated through idByResource into a small local id. The switch in getDataBinder then
 * picks the binding class for that id, and the view's tag must match that layout's expected string
 * before the binding is built; a missing or wrong tag is passed to ErrorReporter.report and yields
 * null. getLayoutId works the other way, from tag string to resource id through
 * InnerLayoutIdLookup, and convertBrIdToString reads names from InnerBrLookup. Adding a layout
 * means adding its constant, an idByResource entry, a switch case and a tag entry, all kept in
 * step.
 */
package com.ralbenex.commont;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.databinding.ActivityContainerBindingImpl;
import com.ralbenex.commont.databinding.DialogColorPickerBindingImpl;
import com.ralbenex.commont.databinding.DialogInviteFriendsBindingImpl;
import com.ralbenex.commont.databinding.DialogItemBindingImpl;
import com.ralbenex.commont.databinding.DialogLoadingBindingImpl;
import com.ralbenex.commont.databinding.DialogPermissionsBindingImpl;
import com.ralbenex.commont.databinding.DialogPraiseBindingImpl;
import com.ralbenex.commont.databinding.DialogRetouchAlertBindingImpl;
import com.ralbenex.commont.databinding.DialogSignInBindingImpl;
import com.ralbenex.commont.databinding.DialogSimpleBindingImpl;
import com.ralbenex.commont.databinding.DialogSuperBindingImpl;
import com.ralbenex.commont.databinding.DialogTopPermissionsTipsBindingImpl;
import com.ralbenex.commont.databinding.DialogUnlockBindingImpl;
import com.ralbenex.commont.databinding.DialogUnlockDiscountBindingImpl;
import com.ralbenex.commont.databinding.FragmentHelpBindingImpl;
import com.ralbenex.commont.databinding.ItemPickerColorBindingImpl;
import com.ralbenex.commont.databinding.LayoutBubbleBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;

/**
 * Extends the data binding DataBinderMapper; every lookup here reads static tables filled in
 * static initializers, and the class declares no instance fields, so instances hold no state of
 * their own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout ids run from 1 to 17 with no gaps. None is 0, because SparseIntArray.get returns
   * 0 for a missing key, and getDataBinder takes that 0 to mean the layout is not one of these.
   */
  public static final int LAYOUT_ACTIVITYCONTAINER = 1;

  public static final int LAYOUT_DIALOGCOLORPICKER = 2;

  public static final int LAYOUT_DIALOGINVITEFRIENDS = 3;

  public static final int LAYOUT_DIALOGITEM = 4;

  public static final int LAYOUT_DIALOGLOADING = 5;

  public static final int LAYOUT_DIALOGPERMISSIONS = 6;

  public static final int LAYOUT_DIALOGPRAISE = 7;

  public static final int LAYOUT_DIALOGRETOUCHALERT = 8;

  public static final int LAYOUT_DIALOGSIGNIN = 9;

  public static final int LAYOUT_DIALOGSIMPLE = 10;

  public static final int LAYOUT_DIALOGSUPER = 11;

  public static final int LAYOUT_DIALOGTOPPERMISSIONSTIPS = 12;

  public static final int LAYOUT_DIALOGUNLOCK = 13;

  public static final int LAYOUT_DIALOGUNLOCKDISCOUNT = 14;

  public static final int LAYOUT_FRAGMENTHELP = 15;

  public static final int LAYOUT_ITEMPICKERCOLOR = 16;

  public static final int LAYOUT_LAYOUTBUBBLE = 17;

  /**
   * Maps R.layout resource ids to the local ids above; the initial capacity of 17 matches the
   * entry count, one per layout.
   */
  public static final SparseIntArray idByResource = new SparseIntArray(17);

  static {
    // Each entry pairs a layout resource with its constant; a resource left out here gets 0 in
    // getDataBinder and returns null even if its switch case exists.
    idByResource.put(com.ralbenex.commont.R.layout.activity_container, LAYOUT_ACTIVITYCONTAINER);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_color_picker, LAYOUT_DIALOGCOLORPICKER);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_invite_friends, LAYOUT_DIALOGINVITEFRIENDS);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_item, LAYOUT_DIALOGITEM);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_loading, LAYOUT_DIALOGLOADING);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_permissions, LAYOUT_DIALOGPERMISSIONS);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_praise, LAYOUT_DIALOGPRAISE);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_retouch_alert, LAYOUT_DIALOGRETOUCHALERT);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_sign_in, LAYOUT_DIALOGSIGNIN);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_simple, LAYOUT_DIALOGSIMPLE);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_super, LAYOUT_DIALOGSUPER);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_top_permissions_tips, LAYOUT_DIALOGTOPPERMISSIONSTIPS);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_unlock, LAYOUT_DIALOGUNLOCK);
    idByResource.put(com.ralbenex.commont.R.layout.dialog_unlock_discount, LAYOUT_DIALOGUNLOCKDISCOUNT);
    idByResource.put(com.ralbenex.commont.R.layout.fragment_help, LAYOUT_FRAGMENTHELP);
    idByResource.put(com.ralbenex.commont.R.layout.item_picker_color, LAYOUT_ITEMPICKERCOLOR);
    idByResource.put(com.ralbenex.commont.R.layout.layout_bubble, LAYOUT_LAYOUTBUBBLE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a view inflated from R.layout.dialog_item gives local id 4, while any resource id
    // not in the table gives 0 and skips straight to the final return null.
    int localizedLayoutId = idByResource.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag of the view passed in is checked; a null tag is reported and stops before any
      // binding is built.
      final Object tag = view.getTag();
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
        return null;
      }
      // Each case accepts exactly one tag, the layout path followed by _0, compared with
      // String.equals so that a tag of another type never matches. For local id 4, only
      // "layout/dialog_item_0" builds a DialogItemBindingImpl; anything else is reported together
      // with the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONTAINER: {
          if ("layout/activity_container_0".equals(tag)) {
            // Built from the component and view passed in; nothing is cached here, so each call
            // makes a new binding object.
            return new ActivityContainerBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for activity_container is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGCOLORPICKER: {
          if ("layout/dialog_color_picker_0".equals(tag)) {
            return new DialogColorPickerBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_color_picker is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGINVITEFRIENDS: {
          if ("layout/dialog_invite_friends_0".equals(tag)) {
            return new DialogInviteFriendsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_invite_friends is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGITEM: {
          if ("layout/dialog_item_0".equals(tag)) {
            return new DialogItemBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_item is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGLOADING: {
          if ("layout/dialog_loading_0".equals(tag)) {
            return new DialogLoadingBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_loading is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGPERMISSIONS: {
          if ("layout/dialog_permissions_0".equals(tag)) {
            return new DialogPermissionsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_permissions is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGPRAISE: {
          if ("layout/dialog_praise_0".equals(tag)) {
            return new DialogPraiseBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_praise is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGRETOUCHALERT: {
          if ("layout/dialog_retouch_alert_0".equals(tag)) {
            return new DialogRetouchAlertBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_retouch_alert is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGSIGNIN: {
          if ("layout/dialog_sign_in_0".equals(tag)) {
            return new DialogSignInBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_sign_in is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGSIMPLE: {
          if ("layout/dialog_simple_0".equals(tag)) {
            return new DialogSimpleBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_simple is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGSUPER: {
          if ("layout/dialog_super_0".equals(tag)) {
            return new DialogSuperBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_super is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGTOPPERMISSIONSTIPS: {
          if ("layout/dialog_top_permissions_tips_0".equals(tag)) {
            return new DialogTopPermissionsTipsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_top_permissions_tips is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGUNLOCK: {
          if ("layout/dialog_unlock_0".equals(tag)) {
            return new DialogUnlockBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_unlock is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGUNLOCKDISCOUNT: {
          if ("layout/dialog_unlock_discount_0".equals(tag)) {
            return new DialogUnlockDiscountBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_unlock_discount is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTHELP: {
          if ("layout/fragment_help_0".equals(tag)) {
            return new FragmentHelpBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_help is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMPICKERCOLOR: {
          if ("layout/item_picker_color_0".equals(tag)) {
            return new ItemPickerColorBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_picker_color is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LAYOUTBUBBLE: {
          if ("layout/layout_bubble_0".equals(tag)) {
            return new LayoutBubbleBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for layout_bubble is invalid. Received: ", tag);
          return null;
        }
        // Reached only for a local id that has no case; control then falls through to the null
        // return below.
        default: {
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test, so a missing key gives 0 rather than a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // Looks up the local id the same way as the single-view overload and reports a missing tag on
    // the first view, but whatever it finds, this overload ends by returning null.
    int localizedLayoutId = idByResource.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Reads the name for a binding variable id from InnerBrLookup; SparseArray.get gives null for
    // any id other than 0, 1 and 2.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Table from tag string to R.layout id, used by getLayoutId. Its keys are the same strings the
   * switch in getDataBinder accepts, so the two must change together.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/activity_container_0", com.ralbenex.commont.R.layout.activity_container);
      sKeys.put("layout/dialog_color_picker_0", com.ralbenex.commont.R.layout.dialog_color_picker);
      sKeys.put("layout/dialog_invite_friends_0", com.ralbenex.commont.R.layout.dialog_invite_friends);
      sKeys.put("layout/dialog_item_0", com.ralbenex.commont.R.layout.dialog_item);
      sKeys.put("layout/dialog_loading_0", com.ralbenex.commont.R.layout.dialog_loading);
      sKeys.put("layout/dialog_permissions_0", com.ralbenex.commont.R.layout.dialog_permissions);
      sKeys.put("layout/dialog_praise_0", com.ralbenex.commont.R.layout.dialog_praise);
      sKeys.put("layout/dialog_retouch_alert_0", com.ralbenex.commont.R.layout.dialog_retouch_alert);
      sKeys.put("layout/dialog_sign_in_0", com.ralbenex.commont.R.layout.dialog_sign_in);
      sKeys.put("layout/dialog_simple_0", com.ralbenex.commont.R.layout.dialog_simple);
      sKeys.put("layout/dialog_super_0", com.ralbenex.commont.R.layout.dialog_super);
      sKeys.put("layout/dialog_top_permissions_tips_0", com.ralbenex.commont.R.layout.dialog_top_permissions_tips);
      sKeys.put("layout/dialog_unlock_0", com.ralbenex.commont.R.layout.dialog_unlock);
      sKeys.put("layout/dialog_unlock_discount_0", com.ralbenex.commont.R.layout.dialog_unlock_discount);
      sKeys.put("layout/fragment_help_0", com.ralbenex.commont.R.layout.fragment_help);
      sKeys.put("layout/item_picker_color_0", com.ralbenex.commont.R.layout.item_picker_color);
      sKeys.put("layout/layout_bubble_0", com.ralbenex.commont.R.layout.layout_bubble);
    }
  }

  /**
   * Three entries, ids 0 to 2, each paired with the name that convertBrIdToString returns for it.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "ctl");
      sKeys.put(2, "dialog");
    }
  }
}
