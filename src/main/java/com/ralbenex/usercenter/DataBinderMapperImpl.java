/*
 * Maps this module's 34 layouts to their binding classes in both directions, using static tables
 * that are filled once, when the class is first loaded. The single-view getDataBinder turns a
 * layout resource ID into a dense code from 1 to 34 through INTERNAL_LAYOUT_ID_LOOKUP. It checks
 * that the root view's tag is exactly the expected "layout/<name>_0" string, and then creates the
 * matching binding. getLayoutId goes the other way, from that tag string back to the resource ID
 * through InnerLayoutIdLookup, and convertBrIdToString names binding-variable IDs through
 * InnerBrLookup. collectDependencies lists three further mappers from the support library and two
 * sibling modules.
 */
package com.ralbenex.usercenter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.databinding.AboutLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.ActivityOpenVipBindingImpl;
import com.ralbenex.usercenter.databinding.ActivityUserAgreeBindingImpl;
import com.ralbenex.usercenter.databinding.ActivityUserCenterBindingImpl;
import com.ralbenex.usercenter.databinding.DialogUpdateAccountBindingImpl;
import com.ralbenex.usercenter.databinding.DialogUpdateTipBindingImpl;
import com.ralbenex.usercenter.databinding.EditPsdLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.FeedbackLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.ForgetPhoneLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.ForgetPsdLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentContactBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentCustomerServiceBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentHomeVipBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentOpenVipBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentOpenVipNewBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentSettingNewBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentUserCenterBindingImpl;
import com.ralbenex.usercenter.databinding.FragmentUserPurchaseAgreementBindingImpl;
import com.ralbenex.usercenter.databinding.HomeVipDoubleBindingImpl;
import com.ralbenex.usercenter.databinding.HomeVipSingleBindingImpl;
import com.ralbenex.usercenter.databinding.IncludeBannerVipBindingImpl;
import com.ralbenex.usercenter.databinding.ItemHomeVipAutoBindingImpl;
import com.ralbenex.usercenter.databinding.LoginFraBindingImpl;
import com.ralbenex.usercenter.databinding.LoginLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.LoginXiaomiBindingImpl;
import com.ralbenex.usercenter.databinding.MinePageBindingImpl;
import com.ralbenex.usercenter.databinding.PayLogListLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.PhoneLoginLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.RegisterFraBindingImpl;
import com.ralbenex.usercenter.databinding.ResetInfoLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.ResetPhoneLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.SelectAddressLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.ToolbarLayoutBindingImpl;
import com.ralbenex.usercenter.databinding.UserInfoLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ErrorReporter;

/**
 * Lookups that fail never throw here: an unknown layout or tag gives null or 0, and a tag problem
 * is passed to ErrorReporter or ErrorLogger before null is returned.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Codes run densely from 1 to 34, one per layout, and serve as the switch labels in
   * getDataBinder. 0 is deliberately never assigned, because SparseIntArray.get returns 0 for a
   * missing key, so 0 has to mean "not one of this module's layouts".
   */
  public static final int LAYOUT_ABOUTLAYOUT = 1;

  public static final int LAYOUT_ACTIVITYOPENVIP = 2;

  public static final int LAYOUT_ACTIVITYUSERAGREE = 3;

  public static final int LAYOUT_ACTIVITYUSERCENTER = 4;

  public static final int LAYOUT_DIALOGUPDATEACCOUNT = 5;

  public static final int LAYOUT_DIALOGUPDATETIP = 6;

  public static final int LAYOUT_EDITPSDLAYOUT = 7;

  public static final int LAYOUT_FEEDBACKLAYOUT = 8;

  public static final int LAYOUT_FORGETPHONELAYOUT = 9;

  public static final int LAYOUT_FORGETPSDLAYOUT = 10;

  public static final int LAYOUT_FRAGMENTCONTACT = 11;

  public static final int LAYOUT_FRAGMENTCUSTOMERSERVICE = 12;

  public static final int LAYOUT_FRAGMENTHOMEVIP = 13;

  public static final int LAYOUT_FRAGMENTOPENVIP = 14;

  public static final int LAYOUT_FRAGMENTOPENVIPNEW = 15;

  public static final int LAYOUT_FRAGMENTSETTINGNEW = 16;

  public static final int LAYOUT_FRAGMENTUSERCENTER = 17;

  public static final int LAYOUT_FRAGMENTUSERPURCHASEAGREEMENT = 18;

  public static final int LAYOUT_HOMEVIPDOUBLE = 19;

  public static final int LAYOUT_HOMEVIPSINGLE = 20;

  public static final int LAYOUT_INCLUDEBANNERVIP = 21;

  public static final int LAYOUT_ITEMHOMEVIPAUTO = 22;

  public static final int LAYOUT_LOGINFRA = 23;

  public static final int LAYOUT_LOGINLAYOUT = 24;

  public static final int LAYOUT_LOGINXIAOMI = 25;

  public static final int LAYOUT_MINEPAGE = 26;

  public static final int LAYOUT_PAYLOGLISTLAYOUT = 27;

  public static final int LAYOUT_PHONELOGINLAYOUT = 28;

  public static final int LAYOUT_REGISTERFRA = 29;

  public static final int LAYOUT_RESETINFOLAYOUT = 30;

  public static final int LAYOUT_RESETPHONELAYOUT = 31;

  public static final int LAYOUT_SELECTADDRESSLAYOUT = 32;

  public static final int LAYOUT_TOOLBARLAYOUT = 33;

  /**
   * The highest code, which equals the number of entries in each lookup table and the initial
   * capacity given to both of them.
   */
  public static final int LAYOUT_USERINFOLAYOUT = 34;

  /**
   * Maps an R.layout resource ID to its dense code. It is static and shared, it is filled only by
   * the block below, and the shown code never writes to it afterwards. A capacity of 34 fits every
   * entry without growing.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(34);

  static {
    // Adding a layout takes four matching edits: a new code constant, a put here, a switch case
    // with its tag literal, and an InnerLayoutIdLookup entry with the same tag. If the put is
    // missing, the resource looks up as 0 and getDataBinder quietly returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.about_layout, LAYOUT_ABOUTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_open_vip, LAYOUT_ACTIVITYOPENVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_agree, LAYOUT_ACTIVITYUSERAGREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_center, LAYOUT_ACTIVITYUSERCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_update_account, LAYOUT_DIALOGUPDATEACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_update_tip, LAYOUT_DIALOGUPDATETIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_psd_layout, LAYOUT_EDITPSDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.feedback_layout, LAYOUT_FEEDBACKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.forget_phone_layout, LAYOUT_FORGETPHONELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.forget_psd_layout, LAYOUT_FORGETPSDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact, LAYOUT_FRAGMENTCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_customer_service, LAYOUT_FRAGMENTCUSTOMERSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_vip, LAYOUT_FRAGMENTHOMEVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_open_vip, LAYOUT_FRAGMENTOPENVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_open_vip_new, LAYOUT_FRAGMENTOPENVIPNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting_new, LAYOUT_FRAGMENTSETTINGNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_center, LAYOUT_FRAGMENTUSERCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_purchase_agreement, LAYOUT_FRAGMENTUSERPURCHASEAGREEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_vip_double, LAYOUT_HOMEVIPDOUBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_vip_single, LAYOUT_HOMEVIPSINGLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_banner_vip, LAYOUT_INCLUDEBANNERVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_vip_auto, LAYOUT_ITEMHOMEVIPAUTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_fra, LAYOUT_LOGINFRA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_layout, LAYOUT_LOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_xiaomi, LAYOUT_LOGINXIAOMI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mine_page, LAYOUT_MINEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_log_list_layout, LAYOUT_PAYLOGLISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_login_layout, LAYOUT_PHONELOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.register_fra, LAYOUT_REGISTERFRA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reset_info_layout, LAYOUT_RESETINFOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reset_phone_layout, LAYOUT_RESETPHONELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_address_layout, LAYOUT_SELECTADDRESSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_layout, LAYOUT_TOOLBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_info_layout, LAYOUT_USERINFOLAYOUT);
  }

  /**
   * Builds the binding for one inflated root view. The result is non-null only when the layout
   * belongs to this module and the view carries exactly the tag expected for it.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.mine_page gives 26 (LAYOUT_MINEPAGE), while a resource from another
    // module gives the default of 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A code of 0 skips all tag handling and falls through to the final null, so layouts that are
    // not in the table are left for other mappers to handle.
    if(localizedLayoutId > 0) {
      // The tag is read once and reused by every case below.
      final Object tag = view.getTag();
      // A missing tag is reported and ends the call before the switch, so no case ever calls
      // equals against a null tag.
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
        return null;
      }
      // Each case compares the tag with a literal string through that literal's equals, so a tag
      // of any type is accepted. A non-String tag never matches and takes the logging branch.
      switch(localizedLayoutId) {
        case  LAYOUT_ABOUTLAYOUT: {
          // Worked case: layoutId R.layout.mine_page maps to code 26, and a tag of
          // "layout/mine_page_0" creates MinePageBindingImpl. A tag of "layout/mine_page_1" would
          // fail this test and return null. The same literal is the key in InnerLayoutIdLookup.
          if ("layout/about_layout_0".equals(tag)) {
            return new AboutLayoutBindingImpl(component, view);
          }
          // A mismatched tag is logged together with the value actually received, and null is
          // returned instead of binding a view of the wrong shape.
          ErrorLogger.log("The tag for about_layout is invalid. Received: ", tag);
          return null;
        }
        // Every remaining case follows the same pattern: an exact tag match creates that layout's
        // binding, and anything else logs the received tag and returns null.
        case  LAYOUT_ACTIVITYOPENVIP: {
          if ("layout/activity_open_vip_0".equals(tag)) {
            return new ActivityOpenVipBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for activity_open_vip is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ACTIVITYUSERAGREE: {
          if ("layout/activity_user_agree_0".equals(tag)) {
            return new ActivityUserAgreeBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for activity_user_agree is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ACTIVITYUSERCENTER: {
          if ("layout/activity_user_center_0".equals(tag)) {
            return new ActivityUserCenterBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for activity_user_center is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGUPDATEACCOUNT: {
          if ("layout/dialog_update_account_0".equals(tag)) {
            return new DialogUpdateAccountBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for dialog_update_account is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGUPDATETIP: {
          if ("layout/dialog_update_tip_0".equals(tag)) {
            return new DialogUpdateTipBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for dialog_update_tip is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_EDITPSDLAYOUT: {
          if ("layout/edit_psd_layout_0".equals(tag)) {
            return new EditPsdLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for edit_psd_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FEEDBACKLAYOUT: {
          if ("layout/feedback_layout_0".equals(tag)) {
            return new FeedbackLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for feedback_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FORGETPHONELAYOUT: {
          if ("layout/forget_phone_layout_0".equals(tag)) {
            return new ForgetPhoneLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for forget_phone_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FORGETPSDLAYOUT: {
          if ("layout/forget_psd_layout_0".equals(tag)) {
            return new ForgetPsdLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for forget_psd_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTCONTACT: {
          if ("layout/fragment_contact_0".equals(tag)) {
            return new FragmentContactBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_contact is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTCUSTOMERSERVICE: {
          if ("layout/fragment_customer_service_0".equals(tag)) {
            return new FragmentCustomerServiceBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_customer_service is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTHOMEVIP: {
          if ("layout/fragment_home_vip_0".equals(tag)) {
            return new FragmentHomeVipBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_home_vip is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTOPENVIP: {
          if ("layout/fragment_open_vip_0".equals(tag)) {
            return new FragmentOpenVipBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_open_vip is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTOPENVIPNEW: {
          if ("layout/fragment_open_vip_new_0".equals(tag)) {
            return new FragmentOpenVipNewBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_open_vip_new is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTSETTINGNEW: {
          if ("layout/fragment_setting_new_0".equals(tag)) {
            return new FragmentSettingNewBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_setting_new is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTUSERCENTER: {
          if ("layout/fragment_user_center_0".equals(tag)) {
            return new FragmentUserCenterBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_user_center is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTUSERPURCHASEAGREEMENT: {
          if ("layout/fragment_user_purchase_agreement_0".equals(tag)) {
            return new FragmentUserPurchaseAgreementBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for fragment_user_purchase_agreement is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_HOMEVIPDOUBLE: {
          if ("layout/home_vip_double_0".equals(tag)) {
            return new HomeVipDoubleBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for home_vip_double is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_HOMEVIPSINGLE: {
          if ("layout/home_vip_single_0".equals(tag)) {
            return new HomeVipSingleBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for home_vip_single is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_INCLUDEBANNERVIP: {
          if ("layout/include_banner_vip_0".equals(tag)) {
            return new IncludeBannerVipBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for include_banner_vip is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMHOMEVIPAUTO: {
          if ("layout/item_home_vip_auto_0".equals(tag)) {
            return new ItemHomeVipAutoBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for item_home_vip_auto is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LOGINFRA: {
          if ("layout/login_fra_0".equals(tag)) {
            return new LoginFraBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for login_fra is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LOGINLAYOUT: {
          if ("layout/login_layout_0".equals(tag)) {
            return new LoginLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for login_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LOGINXIAOMI: {
          if ("layout/login_xiaomi_0".equals(tag)) {
            return new LoginXiaomiBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for login_xiaomi is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_MINEPAGE: {
          if ("layout/mine_page_0".equals(tag)) {
            return new MinePageBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for mine_page is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_PAYLOGLISTLAYOUT: {
          if ("layout/pay_log_list_layout_0".equals(tag)) {
            return new PayLogListLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for pay_log_list_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_PHONELOGINLAYOUT: {
          if ("layout/phone_login_layout_0".equals(tag)) {
            return new PhoneLoginLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for phone_login_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_REGISTERFRA: {
          if ("layout/register_fra_0".equals(tag)) {
            return new RegisterFraBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for register_fra is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_RESETINFOLAYOUT: {
          if ("layout/reset_info_layout_0".equals(tag)) {
            return new ResetInfoLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for reset_info_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_RESETPHONELAYOUT: {
          if ("layout/reset_phone_layout_0".equals(tag)) {
            return new ResetPhoneLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for reset_phone_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_SELECTADDRESSLAYOUT: {
          if ("layout/select_address_layout_0".equals(tag)) {
            return new SelectAddressLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for select_address_layout is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_TOOLBARLAYOUT: {
          if ("layout/toolbar_layout_0".equals(tag)) {
            return new ToolbarLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for toolbar_layout is invalid. Received: ", tag);
          return null;
        }
        // The last case. INTERNAL_LAYOUT_ID_LOOKUP only ever yields 0 or a code from 1 to 34, so
        // the switch needs no default branch.
        case  LAYOUT_USERINFOLAYOUT: {
          if ("layout/user_info_layout_0".equals(tag)) {
            return new UserInfoLayoutBindingImpl(component, view);
          }
          ErrorLogger.log("The tag for user_info_layout is invalid. Received: ", tag);
          return null;
        }
      }
    }
    // Reached only when the lookup gave 0, meaning the resource ID is not one of the 34 listed
    // layouts.
    return null;
  }

  /**
   * The overload for a layout whose root is several views. It shares the same code table as the
   * single-view version.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below: a null or empty array returns null before any lookup is
    // made.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same translation as in the single-view overload. A code of 0 skips the tag check
    // entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and a missing tag is handed to ErrorReporter.
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorReporter.report("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root-view tag string to its R.layout resource ID, returning 0 when the
   * tag is unknown.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 straight away, the same result as an unknown tag, without consulting
    // the map.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/toolbar_layout_0" gives R.layout.toolbar_layout. A tag without the "_0"
    // suffix, or one belonging to another module, gives null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The conditional expression is of type int, and tmpVal is unboxed only on the non-null
    // branch. A missing key therefore becomes 0 instead of a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable ID into its name through InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // For example, 1 gives "clickListener" and 3 gives "dialog". Any ID outside 0 to 3 gives null,
    // because SparseArray.get returns null for a key it lacks, and that null is returned
    // unchanged.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists other mappers whose layouts sit outside this module's tables.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list holding new mapper instances is built on every call. Its capacity of 3 matches
    // the three entries added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // The mapper from the data binding support library, followed by the mappers of the album and
    // commont modules.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.album.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding-variable IDs 0 to 3 to their names. It is filled once in the static block and
   * read only by convertBrIdToString.
   */
  public static class InnerBrLookup {
    /**
     * A capacity of 4 matches the four entries below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // ID 0 is keyed to "_all".
      sKeys.put(0, "_all");
      sKeys.put(1, "clickListener");
      sKeys.put(2, "ctl");
      sKeys.put(3, "dialog");
    }
  }

  /**
   * Maps a tag string to its R.layout ID. It is the inverse of the chain from
   * INTERNAL_LAYOUT_ID_LOOKUP to the tag check, and it is read by getLayoutId.
   */
  public static class InnerLayoutIdLookup {
    /**
     * It holds 34 entries, one per layout constant, and each key is written exactly like the
     * literal its switch case compares against.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(34);

    static {
      // Keys follow the pattern "layout/" plus the layout name plus "_0", so this key belongs to
      // about_layout. Changing a key here without also changing the literal in getDataBinder makes
      // the two lookups disagree.
      sKeys.put("layout/about_layout_0", R.layout.about_layout);
      sKeys.put("layout/activity_open_vip_0", R.layout.activity_open_vip);
      sKeys.put("layout/activity_user_agree_0", R.layout.activity_user_agree);
      sKeys.put("layout/activity_user_center_0", R.layout.activity_user_center);
      sKeys.put("layout/dialog_update_account_0", R.layout.dialog_update_account);
      sKeys.put("layout/dialog_update_tip_0", R.layout.dialog_update_tip);
      sKeys.put("layout/edit_psd_layout_0", R.layout.edit_psd_layout);
      sKeys.put("layout/feedback_layout_0", R.layout.feedback_layout);
      sKeys.put("layout/forget_phone_layout_0", R.layout.forget_phone_layout);
      sKeys.put("layout/forget_psd_layout_0", R.layout.forget_psd_layout);
      sKeys.put("layout/fragment_contact_0", R.layout.fragment_contact);
      sKeys.put("layout/fragment_customer_service_0", R.layout.fragment_customer_service);
      sKeys.put("layout/fragment_home_vip_0", R.layout.fragment_home_vip);
      sKeys.put("layout/fragment_open_vip_0", R.layout.fragment_open_vip);
      sKeys.put("layout/fragment_open_vip_new_0", R.layout.fragment_open_vip_new);
      sKeys.put("layout/fragment_setting_new_0", R.layout.fragment_setting_new);
      sKeys.put("layout/fragment_user_center_0", R.layout.fragment_user_center);
      sKeys.put("layout/fragment_user_purchase_agreement_0", R.layout.fragment_user_purchase_agreement);
      sKeys.put("layout/home_vip_double_0", R.layout.home_vip_double);
      sKeys.put("layout/home_vip_single_0", R.layout.home_vip_single);
      sKeys.put("layout/include_banner_vip_0", R.layout.include_banner_vip);
      sKeys.put("layout/item_home_vip_auto_0", R.layout.item_home_vip_auto);
      sKeys.put("layout/login_fra_0", R.layout.login_fra);
      sKeys.put("layout/login_layout_0", R.layout.login_layout);
      sKeys.put("layout/login_xiaomi_0", R.layout.login_xiaomi);
      sKeys.put("layout/mine_page_0", R.layout.mine_page);
      sKeys.put("layout/pay_log_list_layout_0", R.layout.pay_log_list_layout);
      sKeys.put("layout/phone_login_layout_0", R.layout.phone_login_layout);
      sKeys.put("layout/register_fra_0", R.layout.register_fra);
      sKeys.put("layout/reset_info_layout_0", R.layout.reset_info_layout);
      sKeys.put("layout/reset_phone_layout_0", R.layout.reset_phone_layout);
      sKeys.put("layout/select_address_layout_0", R.layout.select_address_layout);
      sKeys.put("layout/toolbar_layout_0", R.layout.toolbar_layout);
      sKeys.put("layout/user_info_layout_0", R.layout.user_info_layout);
    }
  }
}
