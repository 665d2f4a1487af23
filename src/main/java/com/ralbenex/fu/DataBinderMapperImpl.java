/*
 * Resolves view tags and layout resource ids for the single layout item_face_filte_new.
 * getDataBinder converts a resource id through layoutIdMap into a local constant, checks the root
 * view's tag, and builds ItemFaceFilteNewBindingImpl only when the tag matches. getLayoutId does
 * the reverse lookup from tag to resource id. The static tables are filled once at class load and
 * are only read afterwards.
 */
package com.ralbenex.fu;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.fu.databinding.ItemFaceFilteNewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorLogger;

/**
 * Maps the layouts of this module to their generated data bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    public static final int ITEM_FACE_FILTE_NEW_LAYOUT = 1;

    /**
     * Keys are layout resource ids; values are the local constants used by the switch below.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(R.layout.item_face_filte_new, ITEM_FACE_FILTE_NEW_LAYOUT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, so an unregistered layout gives 0, skips
        // the block, and returns null; the local constants start at 1 for this reason.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                ErrorLogger.log("view must have a tag");
                return null;
            }
            switch(localizedLayoutId) {
                case  ITEM_FACE_FILTE_NEW_LAYOUT: {
                    // The tag must equal this exact string; any other value is logged and yields
                    // null rather than throwing.
                    if ("layout/item_face_filte_new_0".equals(tag)) {
                        return new ItemFaceFilteNewBindingImpl(component, view);
                    }
                    ErrorLogger.log("The tag for item_face_filte_new is invalid. Received: ", tag);
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked, and every path through this method returns
            // null.
            final Object tag = views[0].getTag();
            if(tag == null) {
                ErrorLogger.log("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // A null tag and an unknown tag both give 0, the same value an absent layout gives.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // An unknown id yields null, because SparseArray.get returns null for a missing key.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ralbenex.commont.DataBinderMapperImpl());
        return result;
    }

    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "ctl");
            sKeys.put(2, "dialog");
        }
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            // This key must match the tag string compared in getDataBinder; changing one requires
            // changing the other.
            sKeys.put("layout/item_face_filte_new_0", R.layout.item_face_filte_new);
        }
    }
}
