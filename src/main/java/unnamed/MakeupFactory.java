/*
 * Static entry points that build makeup objects and convert landmark point arrays. Each method is
 * a one-line forward to a constructor, to MakeupState.Companion or to PointUtils, and none of them
 * keeps state. createSession ties a MakeupState and a MakeupConfig into a MakeupConfigHolder; the
 * two-argument form and the $default bridge both supply true for the preview flag.
 */
package unnamed;

import android.graphics.PointF;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

import java.util.List;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

// 妆容工厂类：创建渲染状态、默认配置、妆容会话与人脸掩码数据（MakeupState），并提供关键点数组的处理方法。
public final class MakeupFactory {
    // 静态常量：MakeupFactory 的单例实例
    @NonNull2
    public static final MakeupFactory instance = new MakeupFactory();

    /**
     * 创建一个新的预览渲染状态对象 PreviewRenderer2。
     */
    @JvmStatic
    @NonNull2
    public static PreviewRenderer2 createState() {
        // Returns a new object on each call; nothing is cached or shared.
        return new PreviewRenderer2();
    }

    /**
     * 提供一个所有参数均取默认值的妆容配置 MakeupConfig。
     */
    @JvmStatic
    @NonNull2
    public static MakeupConfig defaultConfig() {
        // 无参构造器：全部参数使用默认值
        return new MakeupConfig();
    }

    /**
     * 创建一个妆容会话配置句柄 MakeupConfigHolder，
     * 由脸部数据（MakeupState）、配置（MakeupConfig）以及预览标记组成。
     */
    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static MakeupConfigHolder createSession(@NonNull2 MakeupState faceData, @NonNull2 MakeupConfig config, boolean isPreview) {
        return new MakeupConfigHolder(faceData, config, isPreview);
    }

    /**
     * createSession 的便捷变体，默认预览标记为 true。
     */
    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static MakeupConfigHolder createSession(@NonNull2 MakeupState faceData, @NonNull2 MakeupConfig config) {
        // 等价于 isPreview=true 的会话
        return createSession(faceData, config, true);
    }

    // 默认参数的桥接方法：mask 的第 3 位被置位时 isPreview 取默认值 true
    public static MakeupConfigHolder createSession$default(MakeupState faceData, MakeupConfig config, boolean isPreview, int mask, Object marker) {
        // For example, mask 4 with isPreview false gives a preview session, while mask 0 keeps
        // false. The marker argument is never read.
        return createSession(faceData, config, (mask & 4) != 0 ? true : isPreview);
    }

    /**
     * 根据关键点数组等参数创建用于渲染的 MakeupState 对象。
     */
    @JvmStatic
    @NonNull2
    public static MakeupState createMask(int mode, @NonNull2 float[] points , int count, int selectMode) {
        // mode, count and selectMode reach MakeupState unchanged. Nothing here checks count against
        // points.length.
        return MakeupState.Companion.create(mode, points, count, selectMode);
    }

    /**
     * 从顶点数据（points）和模式创建 MakeupState。
     */
    @JvmStatic
    @NonNull2
    public static MakeupState createMaskFromPoints(int mode, @NonNull2 float[] points) {
        // Takes no count or selection mode, unlike createMask; only the mode and the array are
        // passed on.
        return MakeupState.Companion.createFromPoints(mode, points);
    }

    /**
     * 将关键点数组按指定尺寸进行重映射，返回新的点数组。
     */
    @JvmStatic
    @NonNull2
    public static float[] remapPoints(@NonNull2 float[] points, int width, int height) {
        // Width and height are forwarded as given; zero or negative sizes are not screened out
        // here.
        return PointUtils.remap(points, width, height);
    }

    /**
     * 对点数组做归一化处理。
     */
    @JvmStatic
    @NonNull2
    public static float[] normalizePoints(@NonNull2 float[] points) {
        return PointUtils.normalize(points);
    }

    /**
     * 将点数组展开为连续的一维数组。
     */
    @JvmStatic
    @NonNull2
    public static float[] flattenPoints(@NonNull2 float[] points) {
        return PointUtils.flatten(points);
    }

    /**
     * 将 List<PointF> 点集合转换为 float[] 数组。
     */
    @JvmStatic
    @NonNull2
    public static float[] toFloatArray(@NonNull2 List<? extends PointF> points) {
        // The raw List cast only widens the wildcard type for PointUtils and converts nothing
        // itself.
        return PointUtils.toFloatArray((List) points);
    }
}
