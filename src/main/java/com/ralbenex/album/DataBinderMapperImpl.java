/*
 * Data binding mapper for the album module's thirteen layouts. getDataBinder takes a layout
 * resource id, turns it into a local LAYOUT_ constant through layoutIdsByViewId, and builds the
 * matching binding only when the root view's tag equals that layout's expected tag string.
 * getLayoutId does the reverse, turning a tag string into a layout resource through
 * InnerLayoutIdLookup. collectDependencies lists three other mappers that the data binding library
 * also consults, and convertBrIdToString resolves binding ids through InnerBrLookup.
 */
package com.ralbenex.album;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.databinding.DialogActionToastBindingImpl;
import com.ralbenex.album.databinding.DialogAddAlbumsBindingImpl;
import com.ralbenex.album.databinding.DialogDeleteAlbumsBindingImpl;
import com.ralbenex.album.databinding.DialogDeletePhotosBindingImpl;
import com.ralbenex.album.databinding.DialogLockAlbumsBindingImpl;
import com.ralbenex.album.databinding.FooterPhotoAlbumEditDisabledBindingImpl;
import com.ralbenex.album.databinding.FooterPhotoAlbumEditEnabledBindingImpl;
import com.ralbenex.album.databinding.FragmentAlbumManagerBindingImpl;
import com.ralbenex.album.databinding.FragmentPhotoAlbumBindingImpl;
import com.ralbenex.album.databinding.HeaderAlbumManagerBindingImpl;
import com.ralbenex.album.databinding.HeaderPhotoAlbumBindingImpl;
import com.ralbenex.album.databinding.ItemAlbumsManagerBindingImpl;
import com.ralbenex.album.databinding.LayoutSortPopWindowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ErrorReporter;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids run from 1 to 13; the lookups treat 0, which SparseIntArray.get returns for a
   * missing key, as no match, so no constant may be 0.
   */
  public static final int LAYOUT_DIALOGACTIONTOAST = 1;

  public static final int LAYOUT_DIALOGADDALBUMS = 2;

  public static final int LAYOUT_DIALOGDELETEALBUMS = 3;

  public static final int LAYOUT_DIALOGDELETEPHOTOS = 4;

  public static final int LAYOUT_DIALOGLOCKALBUMS = 5;

  public static final int LAYOUT_FOOTERPHOTOALBUMEDITDISABLED = 6;

  public static final int LAYOUT_FOOTERPHOTOALBUMEDITENABLED = 7;

  public static final int LAYOUT_FRAGMENTALBUMMANAGER = 8;

  public static final int LAYOUT_FRAGMENTPHOTOALBUM = 9;

  public static final int LAYOUT_HEADERALBUMMANAGER = 10;

  public static final int LAYOUT_HEADERPHOTOALBUM = 11;

  public static final int LAYOUT_ITEMALBUMSMANAGER = 12;

  public static final int LAYOUT_SORTPOPWINDOW = 13;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants; it is sized for the
   * thirteen entries put in below.
   */
  public static final SparseIntArray layoutIdsByViewId = new SparseIntArray(13);

  static {
    // Each put pairs a layout resource with its constant, and the switch in getDataBinder needs a
    // case for every constant placed here, or the view id resolves but no binding is built.
    layoutIdsByViewId.put(R.layout.dialog_action_toast, LAYOUT_DIALOGACTIONTOAST);
    layoutIdsByViewId.put(R.layout.dialog_add_albums, LAYOUT_DIALOGADDALBUMS);
    layoutIdsByViewId.put(R.layout.dialog_delete_albums, LAYOUT_DIALOGDELETEALBUMS);
    layoutIdsByViewId.put(R.layout.dialog_delete_photos, LAYOUT_DIALOGDELETEPHOTOS);
    layoutIdsByViewId.put(R.layout.dialog_lock_albums, LAYOUT_DIALOGLOCKALBUMS);
    layoutIdsByViewId.put(R.layout.footer_photo_album_edit_disabled, LAYOUT_FOOTERPHOTOALBUMEDITDISABLED);
    layoutIdsByViewId.put(R.layout.footer_photo_album_edit_enabled, LAYOUT_FOOTERPHOTOALBUMEDITENABLED);
    layoutIdsByViewId.put(R.layout.fragment_album_manager, LAYOUT_FRAGMENTALBUMMANAGER);
    layoutIdsByViewId.put(R.layout.fragment_photo_album, LAYOUT_FRAGMENTPHOTOALBUM);
    layoutIdsByViewId.put(R.layout.header_album_manager, LAYOUT_HEADERALBUMMANAGER);
    layoutIdsByViewId.put(R.layout.header_photo_album, LAYOUT_HEADERPHOTOALBUM);
    layoutIdsByViewId.put(R.layout.item_albums_manager, LAYOUT_ITEMALBUMSMANAGER);
    layoutIdsByViewId.put(R.layout.layout_sort_pop_window, LAYOUT_SORTPOPWINDOW);
  }

  /**
   * Returns the three mappers that cover layouts outside this module.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralbenex.commont.DataBinderMapperImpl());
    result.add(new com.ralbenex.tutorial.DataBinderMapperImpl());
    return result;
  }

  /**
   * Example: with layoutId R.layout.dialog_add_albums the lookup gives 2, and if the view's tag is
   * "layout/dialog_add_albums_0" a DialogAddAlbumsBindingImpl is returned. A missing tag is logged
   * and yields null, a different tag is reported and yields null, and an unknown layoutId skips
   * straight to the final null. The view is only dereferenced for known layouts.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdsByViewId.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        ErrorLogger.log("view must have a tag");
        return null;
      }
      // Each case accepts only the exact tag string for its layout; the comparison uses
      // String.equals, so a tag that is not a String never matches.
      switch(localizedLayoutId) {
        case LAYOUT_DIALOGACTIONTOAST: {
          if ("layout/dialog_action_toast_0".equals(tag)) {
            return new DialogActionToastBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_action_toast is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_DIALOGADDALBUMS: {
          if ("layout/dialog_add_albums_0".equals(tag)) {
            return new DialogAddAlbumsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_add_albums is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_DIALOGDELETEALBUMS: {
          if ("layout/dialog_delete_albums_0".equals(tag)) {
            return new DialogDeleteAlbumsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_delete_albums is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_DIALOGDELETEPHOTOS: {
          if ("layout/dialog_delete_photos_0".equals(tag)) {
            return new DialogDeletePhotosBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_delete_photos is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_DIALOGLOCKALBUMS: {
          if ("layout/dialog_lock_albums_0".equals(tag)) {
            return new DialogLockAlbumsBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for dialog_lock_albums is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_FOOTERPHOTOALBUMEDITDISABLED: {
          if ("layout/footer_photo_album_edit_disabled_0".equals(tag)) {
            return new FooterPhotoAlbumEditDisabledBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for footer_photo_album_edit_disabled is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_FOOTERPHOTOALBUMEDITENABLED: {
          if ("layout/footer_photo_album_edit_enabled_0".equals(tag)) {
            return new FooterPhotoAlbumEditEnabledBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for footer_photo_album_edit_enabled is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_FRAGMENTALBUMMANAGER: {
          if ("layout/fragment_album_manager_0".equals(tag)) {
            return new FragmentAlbumManagerBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_album_manager is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_FRAGMENTPHOTOALBUM: {
          if ("layout/fragment_photo_album_0".equals(tag)) {
            return new FragmentPhotoAlbumBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for fragment_photo_album is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_HEADERALBUMMANAGER: {
          if ("layout/header_album_manager_0".equals(tag)) {
            return new HeaderAlbumManagerBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for header_album_manager is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_HEADERPHOTOALBUM: {
          if ("layout/header_photo_album_0".equals(tag)) {
            return new HeaderPhotoAlbumBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for header_photo_album is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_ITEMALBUMSMANAGER: {
          if ("layout/item_albums_manager_0".equals(tag)) {
            return new ItemAlbumsManagerBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for item_albums_manager is invalid. Received: ", tag);
          return null;
        }
        case LAYOUT_SORTPOPWINDOW: {
          if ("layout/layout_sort_pop_window_0".equals(tag)) {
            return new LayoutSortPopWindowBindingImpl(component, view);
          }
          ErrorReporter.report("The tag for layout_sort_pop_window is invalid. Received: ", tag);
          return null;
        }
      }
    }
    // Reached when layoutId is not in layoutIdsByViewId, or when the local id has no case in the
    // switch.
    return null;
  }

  /**
   * Returns null for every input. A null or empty array returns before any lookup, and for a known
   * layout it only logs when the first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsByViewId.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        ErrorLogger.log("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Example: "layout/header_photo_album_0" gives R.layout.header_photo_album, while a null or
   * unlisted tag gives 0.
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
   * Returns the name for ids 0, 1 and 2, and null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String localizedName = InnerBrLookup.sKeys.get(localId);
    return localizedName;
  }

  /**
   * Binding id names, indexed by id; SparseArray returns null for ids that were never put.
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
   * Holds the same thirteen tag strings that getDataBinder checks, each mapped to its layout
   * resource. A new layout needs an entry here, an entry in layoutIdsByViewId, a LAYOUT_ constant
   * and a switch case, or it resolves in one direction only.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/dialog_action_toast_0", R.layout.dialog_action_toast);
      sKeys.put("layout/dialog_add_albums_0", R.layout.dialog_add_albums);
      sKeys.put("layout/dialog_delete_albums_0", R.layout.dialog_delete_albums);
      sKeys.put("layout/dialog_delete_photos_0", R.layout.dialog_delete_photos);
      sKeys.put("layout/dialog_lock_albums_0", R.layout.dialog_lock_albums);
      sKeys.put("layout/footer_photo_album_edit_disabled_0", R.layout.footer_photo_album_edit_disabled);
      sKeys.put("layout/footer_photo_album_edit_enabled_0", R.layout.footer_photo_album_edit_enabled);
      sKeys.put("layout/fragment_album_manager_0", R.layout.fragment_album_manager);
      sKeys.put("layout/fragment_photo_album_0", R.layout.fragment_photo_album);
      sKeys.put("layout/header_album_manager_0", R.layout.header_album_manager);
      sKeys.put("layout/header_photo_album_0", R.layout.header_photo_album);
      sKeys.put("layout/item_albums_manager_0", R.layout.item_albums_manager);
      sKeys.put("layout/layout_sort_pop_window_0", R.layout.layout_sort_pop_window);
    }
  }
}
