package com.ralbenex.bodybeautify.controller.onekey.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import unnamed.DslScope;
import unnamed.ErrorReporter;
import unnamed.EyeGroupParameter;
import unnamed.FaceGroupParameter;
import unnamed.OneKeyBeautyAdjust;
import unnamed.OneKeyRangeItem;
import unnamed.SkinGroupParameter;

/**
 * <p>
 * Builder for StyleParameter type objects.
 * </p>
 *
 * <p>风格参数构建器，用于构建风格参数对象。</p>
 *
 * <p>重要说明：</p>
 *
 * <ul>
 * <li><strong>组唯一性：</strong>每个组 ID 在每次构建器实例中只允许使用一次。</li>
 * <li><strong>启用状态：</strong>默认情况下不启用，可通过 setEnabled 修改。</li>
 * </ul>
 */
@DslScope
public final class StyleParameterBuilder {
    /**
     * 样式类型
     */
    public final int styleType;

    /**
     * 按组 ID 存储的参数组
     */
    @NotNull
    public final LinkedHashMap<Integer, KeyframeSet> groups = new LinkedHashMap<>();

    /**
     * 是否启用，初始为false
     */
    public boolean enabled;

    /**
     * 创建指定风格类型的构建器
     *
     * @param styleType 生成的 StyleParameter 所使用的风格类型
     */
    public StyleParameterBuilder(int styleType) {
        this.styleType = styleType;
    }

    /**
     * 指定美形效果是否启用
     *
     * @param enabled 是否启用美形效果
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 调用 setEnabled，当 mask 的第 0 位被置位时使用默认值 true
     */
    public static void setEnabledDefault(StyleParameterBuilder builder, boolean enabled, int mask, Object marker) {
        // Bit 0 of mask forces true and the passed value is then ignored. Otherwise the passed
        // value is used as is. For example, mask 1 with false enables, and mask 2 with false stays
        // disabled.
        builder.setEnabled((mask & 1) != 0 ? true : enabled);
    }

    /**
     * 获取美形效果的类型标识
     *
     * @return 美形效果类型数值
     */
    public final int getStyleType() {
        return styleType;
    }

    /**
     * 创建并配置新的皮肤组参数
     *
     * <p>创建皮肤组并将其添加到内部集合中，然后交给 onInit 配置。
     * 若同一组 ID 的组已存在，则报告错误。</p>
     */
    public final void addSkinGroup(@NotNull Function1<? super SkinGroupParameter, Unit> onInit) {
        SkinGroupParameter group = new SkinGroupParameter();
        int groupId = group.getStyleId();
        // The check runs before onInit, so a repeated id never reaches the callback and the group
        // already stored is kept unchanged.
        if (!groups.containsKey(groupId)) {
            // The group is stored before onInit runs, so it is already in the map while being
            // configured and stays there even if onInit throws.
            groups.put(groupId, group);
            onInit.invoke(group);
            return;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
    }

    /**
     * 创建并配置新的面部组参数
     *
     * <p>创建面部组并将其添加到内部集合中，然后交给 onInit 配置。
     * 若同一组 ID 的组已存在，则报告错误。</p>
     */
    public final void addFaceGroup(@NotNull Function1<? super FaceGroupParameter, Unit> onInit) {
        FaceGroupParameter group = new FaceGroupParameter();
        int groupId = group.getStyleId();
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, group);
            onInit.invoke(group);
            return;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
    }

    /**
     * 创建并配置新的眼睛组参数
     *
     * <p>创建眼睛组并将其添加到内部集合中，然后交给 onInit 配置。
     * 若同一组 ID 的组已存在，则报告错误。</p>
     */
    public final void addEyeGroup(@NotNull Function1<? super EyeGroupParameter, Unit> onInit) {
        EyeGroupParameter group = new EyeGroupParameter();
        int groupId = group.getStyleId();
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, group);
            onInit.invoke(group);
            return;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
    }

    /**
     * 创建并配置新的唇部组参数
     *
     * <p>创建唇部组并将其添加到内部集合中，然后交给 onInit 配置。
     * 若同一组 ID 的组已存在，则报告错误。</p>
     */
    public final void addLipGroup(@NotNull Function1<? super OneKeyRangeItem, Unit> onInit) {
        OneKeyRangeItem group = new OneKeyRangeItem();
        int groupId = group.getStyleId();
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, group);
            onInit.invoke(group);
            return;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
    }

    /**
     * 创建并配置新的头发组参数
     *
     * <p>创建头发组并将其添加到内部集合中，然后交给 onInit 配置。
     * 若同一组 ID 的组已存在，则报告错误。</p>
     */
    public final void addHairGroup(@NotNull Function1<? super OneKeyBeautyAdjust, Unit> onInit) {
        OneKeyBeautyAdjust group = new OneKeyBeautyAdjust();
        int groupId = group.getStyleId();
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, group);
            onInit.invoke(group);
            return;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
    }

    /**
     * 向构建器中添加组
     *
     * <p>通过 factory 创建组并按组 ID 添加到内部集合中，返回该组。
     * 若同一组 ID 的组已存在，则报告错误并返回 null。</p>
     */
    public final <T extends KeyframeSet> T addGroup(Function0<? extends T> factory) {
        T group = factory.invoke();
        int groupId = group.getStyleId();
        // Unlike the add*Group methods there is no callback, and the caller configures the
        // returned group. A repeated id yields null, so callers must check the result.
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, group);
            return group;
        }
        ErrorReporter.report("GroupedParameter for group ", groupId, " already exists. Cannot create another one.");
        return null;
    }

    /**
     * Builds and returns a StyleParameter instance with all the configured
     * parameters and groups from this builder.
     *
     * <p>The build process includes:</p>
     * <ol>
     * <li>Aggregating all added group parameters</li>
     * <li>Creating the final StyleParameter instance</li>
     * <li>Maintaining the style type identifier</li>
     * </ol>
     *
     * <h4>Reusability Note</h4>
     * <p>The builder can be used multiple times. Each call to build() creates
     * a new StyleParameter instance with the current state of the builder.</p>
     *
     * @return A new StyleParameter instance with all configured parameters
     */
    @NotNull
    public final StyleParameter build() {

        // Iterating the LinkedHashMap keeps groups in the order they were first added. Keyframe
        // values are read now as floats, so later edits to a group do not reach an already built
        // StyleParameter.
        ArrayList<StyleParameter.GroupedParameter> gp = new ArrayList<>(this.groups.size());
        for (KeyframeSet group : this.groups.values()) {
            int groupId = group.getStyleId();
            Map<Integer, KeyframeSet.FloatPair> filters = group.getKeyframes();
            // convert filters to ArrayList
            ArrayList<StyleParameter.FilterParameter> filterParameters = new ArrayList<>(filters.size());
            // There is one FilterParameter per keyframe entry, in the map's iteration order. A
            // group with no keyframes is still emitted with an empty list.
            for (Map.Entry<Integer, KeyframeSet.FloatPair> entry : filters.entrySet()) {
                filterParameters.add(new StyleParameter.FilterParameter(entry.getKey(), entry.getValue().getFrom(), entry.getValue().getTo()));
            }
            // Every group receives the same fixed 50f here, whatever its keyframes hold.
            StyleParameter.GroupedParameter parameter = new StyleParameter.GroupedParameter(groupId, 50f, filterParameters);
            gp.add(parameter);
        }
        // enabled is read at build time, so setEnabled may be called before or after groups are
        // added.
        return new StyleParameter(this.styleType, gp, this.enabled);
    }
}
