/*
 * Resolves binding classes for this module's sixteen layouts. INTERNAL_LAYOUT_ID_LOOKUP turns a
 * layout resource id into a small local constant. The switch in getDataBinder then checks that the
 * root view's tag names the same layout and builds the matching Impl class. getLayoutId works in
 * the reverse direction, from tag to resource id, through TagLayoutIds, and BrIdNames turns
 * binding variable ids back into names. The constants, both lookup tables and the tag strings in
 * the switch must stay in step: a layout present in some but not all of them is either not found
 * or fails its tag check.
 */
package com.ralbenex.telsatec;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.databinding.ActivityMainBindingImpl;
import com.ralbenex.telsatec.databinding.ActivitySplashBindingImpl;
import com.ralbenex.telsatec.databinding.DialogChooseAlbumBindingImpl;
import com.ralbenex.telsatec.databinding.DialogCloudChooseAlbumBindingImpl;
import com.ralbenex.telsatec.databinding.FragmentAlbumBindingImpl;
import com.ralbenex.telsatec.databinding.FragmentCloudBindingImpl;
import com.ralbenex.telsatec.databinding.FragmentCloudNewBindingImpl;
import com.ralbenex.telsatec.databinding.FragmentMainBindingImpl;
import com.ralbenex.telsatec.databinding.FragmentSplashGuideBindingImpl;
import com.ralbenex.telsatec.databinding.GuideGroupBindingImpl;
import com.ralbenex.telsatec.databinding.GuidePage1BindingImpl;
import com.ralbenex.telsatec.databinding.GuidePage2BindingImpl;
import com.ralbenex.telsatec.databinding.GuidePageSplashBindingImpl;
import com.ralbenex.telsatec.databinding.ItemFunctionBindingImpl;
import com.ralbenex.telsatec.databinding.ItemSpalshBindingImpl;
import com.ralbenex.telsatec.databinding.LayoutRecentContentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ErrorLogger;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean an unknown layout.
   */
  public static final int LAYOUT_ACTIVITYMAIN = 1;

  public static final int LAYOUT_ACTIVITYSPLASH = 2;

  public static final int LAYOUT_DIALOGCHOOSEALBUM = 3;

  public static final int LAYOUT_DIALOGCLOUDCHOOSEALBUM = 4;

  public static final int LAYOUT_FRAGMENTALBUM = 5;

  public static final int LAYOUT_FRAGMENTCLOUD = 6;

  public static final int LAYOUT_FRAGMENTCLOUDNEW = 7;

  public static final int LAYOUT_FRAGMENTMAIN = 8;

  public static final int LAYOUT_FRAGMENTSPLASHGUIDE = 9;

  public static final int LAYOUT_GUIDEGROUP = 10;

  public static final int LAYOUT_GUIDEPAGE1 = 11;

  public static final int LAYOUT_GUIDEPAGE2 = 12;

  public static final int LAYOUT_GUIDEPAGESPLASH = 13;

  public static final int LAYOUT_ITEMFUNCTION = 14;

  public static final int LAYOUT_ITEMSPALSH = 15;

  public static final int LAYOUT_LAYOUTRECENTCONTENT = 16;

  /**
   * Capacity 16 matches the sixteen entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Ids come from this module's R, the same class TagLayoutIds uses, so both
    // tables refer to the same resources.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_choose_album, LAYOUT_DIALOGCHOOSEALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_cloud_choose_album, LAYOUT_DIALOGCLOUDCHOOSEALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_album, LAYOUT_FRAGMENTALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud, LAYOUT_FRAGMENTCLOUD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_new, LAYOUT_FRAGMENTCLOUDNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main, LAYOUT_FRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_splash_guide, LAYOUT_FRAGMENTSPLASHGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_group, LAYOUT_GUIDEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_page_1, LAYOUT_GUIDEPAGE1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_page_2, LAYOUT_GUIDEPAGE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_page_splash, LAYOUT_GUIDEPAGESPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_function, LAYOUT_ITEMFUNCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_spalsh, LAYOUT_ITEMSPALSH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recent_content, LAYOUT_LAYOUTRECENTCONTENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_main gives 8, so the LAYOUT_FRAGMENTMAIN case runs, while a
    // layout id not in the table gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout skips all checks and reaches the final return null, leaving it to any
    // other mapper the caller consults.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every case compares the tag with a string, so a view without a tag could never match. The
      // message goes to ErrorLogger.report, and if that call returns, the result is null.
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
        return null;
      }
      // Each of the sixteen local ids has its own case, so the switch never falls out without
      // returning.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // The tag must be exactly layout/activity_main_0. Every case below checks the same
          // layout/<name>_0 form, and these strings are also the keys of TagLayoutIds.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          // A wrong tag is passed to ErrorReporter.report together with the received value. When
          // that call returns, no binding is built.
          ErrorReporter.report("The tag for activity_main is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for activity_splash is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGCHOOSEALBUM: {
          if ("layout/dialog_choose_album_0".equals(tag)) {
            return new DialogChooseAlbumBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_choose_album is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_DIALOGCLOUDCHOOSEALBUM: {
          if ("layout/dialog_cloud_choose_album_0".equals(tag)) {
            return new DialogCloudChooseAlbumBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_cloud_choose_album is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTALBUM: {
          if ("layout/fragment_album_0".equals(tag)) {
            return new FragmentAlbumBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_album is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTCLOUD: {
          if ("layout/fragment_cloud_0".equals(tag)) {
            return new FragmentCloudBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_cloud is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTCLOUDNEW: {
          if ("layout/fragment_cloud_new_0".equals(tag)) {
            return new FragmentCloudNewBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_cloud_new is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTMAIN: {
          // Example: a view inflated from fragment_main and tagged layout/fragment_main_0 gets a
          // new FragmentMainBindingImpl built from that view and the given component.
          if ("layout/fragment_main_0".equals(tag)) {
            return new FragmentMainBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_main is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_FRAGMENTSPLASHGUIDE: {
          if ("layout/fragment_splash_guide_0".equals(tag)) {
            return new FragmentSplashGuideBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_splash_guide is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_GUIDEGROUP: {
          if ("layout/guide_group_0".equals(tag)) {
            return new GuideGroupBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for guide_group is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_GUIDEPAGE1: {
          if ("layout/guide_page_1_0".equals(tag)) {
            return new GuidePage1BindingImpl(component, view);
          }
          ErrorReporter.report("The tag for guide_page_1 is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_GUIDEPAGE2: {
          if ("layout/guide_page_2_0".equals(tag)) {
            return new GuidePage2BindingImpl(component, view);
          }
          ErrorReporter.report("The tag for guide_page_2 is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_GUIDEPAGESPLASH: {
          if ("layout/guide_page_splash_0".equals(tag)) {
            return new GuidePageSplashBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for guide_page_splash is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMFUNCTION: {
          if ("layout/item_function_0".equals(tag)) {
            return new ItemFunctionBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_function is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_ITEMSPALSH: {
          if ("layout/item_spalsh_0".equals(tag)) {
            return new ItemSpalshBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_spalsh is invalid. Received: ", tag);
          return null;
        }
        case  LAYOUT_LAYOUTRECENTCONTENT: {
          if ("layout/layout_recent_content_0".equals(tag)) {
            return new LayoutRecentContentBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for layout_recent_content is invalid. Received: ", tag);
          return null;
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is never read from
    // an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is examined, and only to report a missing one. Every path through
    // this method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorLogger.report("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for a tag that is not in TagLayoutIds.
    if (tag == null) {
      return 0;
    }
    // Example: layout/guide_page_1_0 returns R.layout.guide_page_1. The null check keeps a missing
    // key from being unboxed.
    Integer tmpVal = TagLayoutIds.layoutsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Example: 2 gives controller. Ids outside 0 to 6 are not in BrIdNames and give null.
    String tmpVal = BrIdNames.brIdNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 14 matches the fourteen mappers added. Each call builds new instances rather than
    // reusing earlier ones.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(14);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.aiartist.DataBinderMapperImpl());
    result.add(new com.ralbenex.album.DataBinderMapperImpl());
    result.add(new com.ralbenex.beautycamera.DataBinderMapperImpl());
    result.add(new com.ralbenex.body.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.exporter.DataBinderMapperImpl());
    result.add(new com.ralbenex.newphotofix.DataBinderMapperImpl());
    result.add(new com.ralbenex.photoeraser.DataBinderMapperImpl());
    result.add(new com.ralbenex.photorecover.DataBinderMapperImpl());
    result.add(new com.ralbenex.puzzle.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    result.add(new com.ralbenex.usercenter.DataBinderMapperImpl());
    result.add(new com.telsatec.video.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse table for getLayoutId. Each key equals the tag string getDataBinder checks for the
   * same layout, so a tag resolved here also passes that layout's tag check.
   */
  public static class TagLayoutIds {
    public static final HashMap<String, Integer> layoutsByTag = new HashMap<String, Integer>(16);

    static {
      layoutsByTag.put("layout/activity_main_0", R.layout.activity_main);
      layoutsByTag.put("layout/activity_splash_0", R.layout.activity_splash);
      layoutsByTag.put("layout/dialog_choose_album_0", R.layout.dialog_choose_album);
      layoutsByTag.put("layout/dialog_cloud_choose_album_0", R.layout.dialog_cloud_choose_album);
      layoutsByTag.put("layout/fragment_album_0", R.layout.fragment_album);
      layoutsByTag.put("layout/fragment_cloud_0", R.layout.fragment_cloud);
      layoutsByTag.put("layout/fragment_cloud_new_0", R.layout.fragment_cloud_new);
      layoutsByTag.put("layout/fragment_main_0", R.layout.fragment_main);
      layoutsByTag.put("layout/fragment_splash_guide_0", R.layout.fragment_splash_guide);
      layoutsByTag.put("layout/guide_group_0", R.layout.guide_group);
      layoutsByTag.put("layout/guide_page_1_0", R.layout.guide_page_1);
      layoutsByTag.put("layout/guide_page_2_0", R.layout.guide_page_2);
      layoutsByTag.put("layout/guide_page_splash_0", R.layout.guide_page_splash);
      layoutsByTag.put("layout/item_function_0", R.layout.item_function);
      layoutsByTag.put("layout/item_spalsh_0", R.layout.item_spalsh);
      layoutsByTag.put("layout/layout_recent_content_0", R.layout.layout_recent_content);
    }
  }

  /**
   * Names for binding variable ids in id order, where 0, _all, is the id that stands for every
   * variable at once.
   */
  public static class BrIdNames {
    /**
     * Capacity 7 matches the seven ids 0 to 6.
     */
    public static final SparseArray<String> brIdNames = new SparseArray<String>(7);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "clickListener");
      brIdNames.put(2, "controller");
      brIdNames.put(3, "ctl");
      brIdNames.put(4, "dialog");
      brIdNames.put(5, "fragment");
      brIdNames.put(6, "ftagment");
    }
  }
}
