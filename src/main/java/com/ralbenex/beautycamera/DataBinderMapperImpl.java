/*
 * Maps layout resource ids and tag strings to the generated binding classes of six layouts, so the
 * data binding runtime can build a binding for a view inflated from one of them. A layout id is
 * first turned into a case number through INTERNAL_LAYOUT_ID_LOOKUP, then the view's tag is
 * checked against the expected layout tag before the binding class is constructed. LayoutIdLookup
 * maps tag strings back to layout ids, InnerBrLookup turns binding variable ids into names, and
 * collectDependencies supplies the mappers of other modules.
 */
package com.ralbenex.beautycamera;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.databinding.FragmentBeautyCameraBindingImpl;
import com.ralbenex.beautycamera.databinding.FragmentPhotoResultBindingImpl;
import com.ralbenex.beautycamera.databinding.FragmentResultSettingBindingImpl;
import com.ralbenex.beautycamera.databinding.ItemFaceBeautyBindingImpl;
import com.ralbenex.beautycamera.databinding.LayoutBeautyBindingImpl;
import com.ralbenex.beautycamera.databinding.LayoutFilterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ErrorLogger;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These are the case numbers used by the switch in getDataBinder, and they match the values
     * stored in INTERNAL_LAYOUT_ID_LOOKUP.
     */
    public static final int LAYOUT_FRAGMENTBEAUTYCAMERA = 1;
    public static final int LAYOUT_FRAGMENTPHOTORESULT = 2;
    public static final int LAYOUT_FRAGMENTRESULTSETTING = 3;
    public static final int LAYOUT_ITEMFACEBEAUTY = 4;
    public static final int LAYOUT_LAYOUTBEAUTY = 5;
    public static final int LAYOUT_LAYOUTFILTER = 6;
    /**
     * The static block below fills this from layout resource id to case number, and any id that
     * was never stored reads back as 0.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    public static class LayoutIdLookup {
        /**
         * Each key is the tag string set on a layout's root view and each value is that layout's
         * resource id; only getLayoutId reads this map.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<>(6);

        static {
            sKeys.put("layout/fragment_beauty_camera_0", Integer.valueOf(R.layout.fragment_beauty_camera));
            sKeys.put("layout/fragment_photo_result_0", Integer.valueOf(R.layout.fragment_photo_result));
            sKeys.put("layout/fragment_result_setting_0", Integer.valueOf(R.layout.fragment_result_setting));
            sKeys.put("layout/item_face_beauty_0", Integer.valueOf(R.layout.item_face_beauty));
            sKeys.put("layout/layout_beauty_0", Integer.valueOf(R.layout.layout_beauty));
            sKeys.put("layout/layout_filter_0", Integer.valueOf(R.layout.layout_filter));
        }
    }

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_beauty_camera, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_result, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_result_setting, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_face_beauty, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_beauty, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_filter, 6);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // An unknown layout id gives 0, so for any layout not listed here the method goes straight
        // to returning null.
        int i2 = INTERNAL_LAYOUT_ID_LOOKUP.get(i);
        if (i2 > 0) {
            // A binding is only built when the root view carries a tag; an untagged view is
            // reported through ErrorLogger and yields null.
            Object tag = view.getTag();
            if (tag != null) {
                // For example, a view inflated from R.layout.layout_beauty maps to 5, so its tag
                // must equal "layout/layout_beauty_0" for a LayoutBeautyBindingImpl to be
                // returned.
                switch (i2) {
                    case 1:
                        if ("layout/fragment_beauty_camera_0".equals(tag)) {
                            return new FragmentBeautyCameraBindingImpl(dataBindingComponent, view);
                        }
                        // In every case, a tag that does not match the expected string is reported
                        // together with the tag actually received, and no binding is returned.
                        ErrorReporter.report("The tag for fragment_beauty_camera is invalid. Received: ", tag);
                        return null;
                    case 2:
                        if ("layout/fragment_photo_result_0".equals(tag)) {
                            return new FragmentPhotoResultBindingImpl(dataBindingComponent, view);
                        }
                        ErrorReporter.report("The tag for fragment_photo_result is invalid. Received: ", tag);
                        return null;
                    case 3:
                        if ("layout/fragment_result_setting_0".equals(tag)) {
                            return new FragmentResultSettingBindingImpl(dataBindingComponent, view);
                        }
                        ErrorReporter.report("The tag for fragment_result_setting is invalid. Received: ", tag);
                        return null;
                    case 4:
                        if ("layout/item_face_beauty_0".equals(tag)) {
                            return new ItemFaceBeautyBindingImpl(dataBindingComponent, view);
                        }
                        ErrorReporter.report("The tag for item_face_beauty is invalid. Received: ", tag);
                        return null;
                    case 5:
                        if ("layout/layout_beauty_0".equals(tag)) {
                            return new LayoutBeautyBindingImpl(dataBindingComponent, view);
                        }
                        ErrorReporter.report("The tag for layout_beauty is invalid. Received: ", tag);
                        return null;
                    case 6:
                        if ("layout/layout_filter_0".equals(tag)) {
                            return new LayoutFilterBindingImpl(dataBindingComponent, view);
                        }
                        ErrorReporter.report("The tag for layout_filter is invalid. Received: ", tag);
                        return null;
                    default:
                        break;
                }
            } else {
                ErrorLogger.report("view must have a tag");
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        // This multi-view overload never builds a binding and returns null in all cases. It only
        // reports when the layout is known and the first view has no tag, and a null or empty
        // array skips that check.
        if (viewArr != null && viewArr.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(i) > 0 && viewArr[0].getTag() == null) {
            ErrorLogger.report("view must have a tag");
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String str) {
        Integer num;
        // A null or unknown tag gives 0; for example, "layout/layout_filter_0" gives the id of
        // R.layout.layout_filter.
        if (str == null || (num = LayoutIdLookup.sKeys.get(str)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int i) {
        // Ids outside 0 to 2 return null because SparseArray.get is called without a default; for
        // example, 1 gives "ctl".
        return InnerBrLookup.sKeys.get(i);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // The list holds five mappers, one from the base adapters library and four from other app
        // modules, and the capacity of 5 matches that count.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(5);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.ralbenex.album.DataBinderMapperImpl());
        arrayList.add(new com.ralbenex.commont.DataBinderMapperImpl());
        arrayList.add(new com.ralbenex.exporter.DataBinderMapperImpl());
        arrayList.add(new com.ralbenex.fu.DataBinderMapperImpl());
        return arrayList;
    }

    public static class InnerBrLookup {
        /**
         * This is a fixed table of binding variable ids to names, read only by
         * convertBrIdToString.
         */
        public static final SparseArray<String> sKeys = new SparseArray<>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "ctl");
            sKeys.put(2, "dialog");
        }
    }
}
