/*
 * Builds the two downloadable feature entries (id, title string, icon), optionally filtered
 * through the AppFeatures flags. It also maps a module id to the module names that belong to it,
 * and classifies install states. Callers can match getFeatures entries to getModuleNames by the
 * shared ids 1 and 2.
 */
package com.ralbenex.delivery;

import java.util.List;

import kotlin.collections.CollectionsKt;

import unnamed.AppFeatures;
import unnamed.InstallState;
import unnamed.FeatureModule;
import unnamed.NonNull2;

/**
 * 动态功能模块定义
 * 
 * 包括：
 * 1. 功能模块的基本信息（ID、名称、图标）
 * 2. 按功能开关过滤模块
 * 3. 模块对应的名称列表
 * 4. 下载状态的判断工具方法
 */
public final class FeatureModules {
    
    /**
     * Entries come out in list order, id 2 before id 1, and filtering never reorders them.
     */
    @NonNull2
    public static final List<FeatureModule> getFeatures(boolean filterVip) {
        return CollectionsKt.filter(
                CollectionsKt.listOf(
                        new FeatureModule(2, R.string.dynamic_feature_inpaint2, R.mipmap.ic_inpaint2),
                        new FeatureModule(1, R.string.dynamic_feature_face_de_blur, R.mipmap.ic_face_de_blur)
                ),
                featureModule -> {
                    // With filtering off, AppFeatures is never consulted and both entries are
                    // returned.
                    if (!filterVip) {
                        return true;
                    }
                    
                    int id = featureModule.getId();
                    if (id == 1) {
                        // With filtering on, id 1 is kept only if isFaceMosaicAllowed() is true, and id
                        // 2 only if isSuperResolutionAllowed() is true. Any other id is always kept.
                        return AppFeatures.INSTANCE.isFaceMosaicAllowed();
                    } else if (id == 2) {
                        return AppFeatures.INSTANCE.isSuperResolutionAllowed();
                    } else {
                        // Only ids 1 and 2 are built above, so this branch only matters for an id
                        // added to the list that has no flag check.
                        return true;
                    }
                }
        );
    }
    
    /**
     * Id 1 has three names and id 2 has one; any other id gets an empty list rather than null, so
     * callers can iterate without a check.
     */
    @NonNull2
    public static final List<String> getModuleNames(int moduleId) {
        if (moduleId == 1) {
            return CollectionsKt.listOf("dynamicfeatureface", "MildBlur", "SevereBlur");
        } else if (moduleId == 2) {
            return CollectionsKt.listOf("inpaint2");
        } else {
            return CollectionsKt.emptyList();
        }
    }
    
    /**
     * True only for Installed, Error and Canceled; any other InstallState returns false.
     */
    public static final boolean isTerminalState(@NonNull2 InstallState state) {
        return state instanceof InstallState.Installed ||
                state instanceof InstallState.Error ||
                state instanceof InstallState.Canceled;
    }
}
