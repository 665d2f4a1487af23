package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Size;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.RectHelper_androidKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class PolygonUtils {
    @NonNull2
    public static final String TAG = "PolygonUtils";

    /**
     * Used by maxWidthAt: 30 halvings shrink the search interval to maxWidth / 2^30, about 9.3e-8
     * for a width of 100.
     */
    public static final int BISECTION_STEPS = 30; // 二分搜索迭代次数
    /**
     * Used by searchMaxRectangle: the width bisection stops once widthMax - widthMin drops below
     * this, but only after iteration 10.
     */
    public static final double TOLERANCE = 0.0001;      // 收敛容差
    /**
     * gridSearchRect samples from 0 through GRID_STEPS on each axis, so it tests 51 * 51 = 2601
     * candidate centers.
     */
    public static final int GRID_STEPS = 50;         // 网格步数

    /**
     * The computeTranslation directions are spaced π / ANGLE_STEPS apart, which is one degree, and
     * they run from 90° on one side of the base direction to 89° on the other.
     */
    public static final int ANGLE_STEPS = 180; // 候选方向数量
    /**
     * Each direction in computeTranslation bisects the radius R this many times, which leaves an
     * interval of R / 2^20.
     */
    public static final int SEARCH_STEPS = 20; // 沿候选方向二分搜索步数

    // 浮点容差
    public static final float EPSILON_F = 0.001f;
    /**
     * This is the slack for the half-plane checks in findFeasibleVertex and the determinant
     * threshold for parallel lines in intersectHalfPlanes.
     */
    public static final double EPSILON_D = 1e-9;
    /**
     * containsPoint uses this as "no sign seen yet".
     */
    public static final int ZERO = 0;

    /**
     * Some methods call through INSTANCE instead of this, but both refer to the same singleton.
     */
    @NonNull2
    public static final PolygonUtils INSTANCE = new PolygonUtils();

    /**
     * 计算 两个矩形 之间的最大角点间距
     */
    public final float maxCornerDistance(RectF r, RectF b) {
        // Checks all 16 pairs of a corner of r with a corner of b, keeps the largest squared
        // distance and takes one sqrt at the end. For example, r=(0,0,1,1) and b=(2,0,3,1) give a
        // maximum of 10, from (0,0)-(3,1), so the result is about 3.162.
        float d = 0f;
        d = Math.max(d, (r.left  - b.left)  * (r.left  - b.left)  + (r.top    - b.top)    * (r.top    - b.top));
        d = Math.max(d, (r.left  - b.right) * (r.left  - b.right) + (r.top    - b.top)    * (r.top    - b.top));
        d = Math.max(d, (r.left  - b.right) * (r.left  - b.right) + (r.top    - b.bottom) * (r.top    - b.bottom));
        d = Math.max(d, (r.left  - b.left)  * (r.left  - b.left)  + (r.top    - b.bottom) * (r.top    - b.bottom));
        d = Math.max(d, (r.right - b.left)  * (r.right - b.left)  + (r.top    - b.top)    * (r.top    - b.top));
        d = Math.max(d, (r.right - b.right) * (r.right - b.right) + (r.top    - b.top)    * (r.top    - b.top));
        d = Math.max(d, (r.right - b.right) * (r.right - b.right) + (r.top    - b.bottom) * (r.top    - b.bottom));
        d = Math.max(d, (r.right - b.left)  * (r.right - b.left)  + (r.top    - b.bottom) * (r.top    - b.bottom));
        d = Math.max(d, (r.right - b.left)  * (r.right - b.left)  + (r.bottom - b.top)    * (r.bottom - b.top));
        d = Math.max(d, (r.right - b.right) * (r.right - b.right) + (r.bottom - b.top)    * (r.bottom - b.top));
        d = Math.max(d, (r.right - b.right) * (r.right - b.right) + (r.bottom - b.bottom) * (r.bottom - b.bottom));
        d = Math.max(d, (r.right - b.left)  * (r.right - b.left)  + (r.bottom - b.bottom) * (r.bottom - b.bottom));
        d = Math.max(d, (r.left  - b.left)  * (r.left  - b.left)  + (r.bottom - b.top)    * (r.bottom - b.top));
        d = Math.max(d, (r.left  - b.right) * (r.left  - b.right) + (r.bottom - b.top)    * (r.bottom - b.top));
        d = Math.max(d, (r.left  - b.right) * (r.left  - b.right) + (r.bottom - b.bottom) * (r.bottom - b.bottom));
        d = Math.max(d, (r.left  - b.left)  * (r.left  - b.left)  + (r.bottom - b.bottom) * (r.bottom - b.bottom));
        return (float) Math.sqrt(d);
    }

    /**
     * 计算区间 [min, max] 超出区间 [boundMin, boundMax] 的距离，未超出时返回 0
     */
    public final float axisGap(float min, float max, float boundMin, float boundMax) {
        // The result is signed. A negative value means the interval sticks out past boundMin, for
        // example [2,8] against [3,10] gives -1. Adding that value to the bounds moves them to
        // cover the interval. When both ends stick out, only the min side is reported.
        if (min < boundMin) {
            return min - boundMin;
        }
        if (max > boundMax) {
            return max - boundMax;
        }
        return 0.0F;
    }

    /**
     * 计算在给定旋转角度下，仍完全处于原始矩形内的、符合宽高比的最大内接裁剪矩形。
     *
     * 输入：
     *  1. [unrotated] - 旋转前的初始裁剪矩形
     *  2. [matrix] - 旋转矩阵
     *  3. [angle] - 矩阵对应的旋转角度（弧度）
     *  4. [ratio] - 宽高比
     *
     * 输出：内接裁剪矩形 (RectF)
     */
    public final RectF rectAfterRotation(RectF unrotated, Matrix matrix, float angle, float ratio) {
        // w and h are measured before rotation, and the result is an axis-aligned rect in the
        // matrix's output coordinates.
        float w = unrotated.width();
        float h = unrotated.height();

        // Only the magnitude of the angle matters, because a centered inscribed rectangle has the
        // same size under a clockwise or a counterclockwise rotation of the same amount.
        double absAngle = Math.abs(angle);
        float ca = (float) Math.cos(absAngle);
        float sa = (float) Math.sin(absAngle);

        // 约束：rh = rw / ratio
        // - rw * ca + rh * sa <= w
        // - rw * sa + rh * ca <= h
        float dw = ca + sa / ratio;
        // Substituting rh = rw / ratio into the two constraints gives rw * dw <= w and rw * dh <=
        // h, so both w / dw and h / dh are upper bounds on the width rw. For example, ratio 1 with
        // a 45° angle gives dw = dh ≈ 1.414, so a 100x100 rect yields rw ≈ 70.7.
        float dh = ca / ratio + sa;

        // 估算 rw，可能为 Float.MAX_VALUE
        float newRw = dw > 0.0001F ? w / dw : Float.MAX_VALUE;
        float newRh = dh > 0.0001F ? h / dh : Float.MAX_VALUE;

        // 取最小值
        float resultMin = Math.min(newRw, newRh);

        // 以映射后的原始矩形中心为中心，构建新的 w, h
        float[] points = {unrotated.centerX(), unrotated.centerY()};
        // The rectangle's center is mapped into output coordinates so the result is centered on
        // the rotated quad.
        matrix.mapPoints(points);

        // getValues is row-major, so index 0 is MSCALE_X and index 3 is MSKEW_Y. For a
        // uniform-scale rotation, the length of that column equals the scale factor.
        float[] values = new float[9];
        matrix.getValues(values);
        // 缩放因子取矩阵第一列向量的长度
        float s = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        // resultMin is a width in source units. Multiplying by s converts it into output units,
        // and dividing by ratio gives the matching height.
        float finalW = resultMin * s;
        float finalH = (resultMin / ratio) * s;

        return new RectF(
            points[0] - finalW / 2f,
            points[1] - finalH / 2f,
            points[0] + finalW / 2f,
            points[1] + finalH / 2f
        );
    }

    /**
     * 计算凸四边形内符合宽高比的最大内接矩形，优化算法失败时回退到网格搜索
     */
    public final RectF findMaxInscribedRect(
        float[] vertices,  // 四个顶点坐标 (x1,y1,x2,y2,x3,y3,x4,y4)
        float targetRatio  // 裁剪框宽高比（宽/高）
    ) {
        // Input that is not exactly 8 floats is handed to ArgumentChecks2.fail, and the method
        // returns null after it.
        if (vertices.length == 8) {
            try {
                // 使用优化算法获取精确结果
                Rect optimizedResult = maxInscribedRect(vertices, targetRatio);
                if (optimizedResult != null) {
                    // 返回在Android坐标系中的结果
                    return RectHelper_androidKt.toAndroidRectF(optimizedResult);
                }
            } catch (Exception e) {
                LogUtils2.e2(TAG, "findMaxInscribedRectangleOptimized 失败，异常: " + e.getMessage(), e);
            }

            // 如果优化算法失败，回退到网格搜索算法
            LogUtils2.w(TAG, "findMaxInscribedRectangleOptimized 失败，回退到网格搜索算法");
            // Reached both when the optimized search throws and when it returns null.
            return gridSearchRect(vertices, targetRatio);
        }
        ArgumentChecks2.fail("Quadrilateral must have exactly 4 vertices (8 float values)");
        return null;
    }

    /**
     * 网格搜索最大内接矩形：在包围盒内按网格采样中心点，对每个位于四边形内的中心点二分求最大宽度，取面积最大者。
     *
     * @param vertices 多边形顶点数组 (x1,y1,x2,y2,x3,y3,x4,y4)
     * @param targetRatio 目标宽高比
     * @return 最大内接矩形
     */
    public final RectF gridSearchRect(float[] vertices, float targetRatio) {
        // 找到包围盒
        RectF bounds = boundingRectOf(vertices);
        float left = bounds.left;
        float right = bounds.right;
        float top = bounds.top;
        float bottom = bounds.bottom;

        // 最优中心点，初始为包围盒中心
        float bestCenterX = (left + right) / 2.0F;
        float bestCenterY = (top + bottom) / 2.0F;

        // The bounding-box width is the upper bound passed to maxWidthAt for every center.
        float width = right - left;

        // 控制遍历的次数
        float stepX = width / GRID_STEPS;
        // A bounding box 100 wide gives stepX = 2, so columns fall at left, left+2, … left+100,
        // and both box edges are sampled.
        float stepY = (bottom - top) / GRID_STEPS;

        float optimalArea = 0.0F;

        // 在范围内采样搜索
        for (int col = 0; col <= GRID_STEPS; col++) {
            for (int row = 0; row <= GRID_STEPS; row++) {
                float centerX = col * stepX + left;
                float centerY = row * stepY + top;

                // 确保中心点在四边形内
                if (containsPoint(centerX, centerY, vertices)) {
                    // 计算以 (centerX, centerY) 为中心的最大矩形宽度
                    float maxW = maxWidthAt(centerX, centerY, targetRatio, width, vertices);

                    // 记录全局最优解
                    float area = maxW * maxW / targetRatio;
                    // The strict comparison keeps the first center that reaches the best area. If
                    // no center is inside, the bounding-box center and an area of 0 remain.
                    if (area > optimalArea) {
                        optimalArea = area;
                        bestCenterX = centerX;
                        bestCenterY = centerY;
                    }
                }
            }
        }

        // 返回全局最优解
        float optimalW = maxWidthAt(bestCenterX, bestCenterY, targetRatio, width, vertices);
        float halfW = optimalW / 2.0F;
        float halfH = optimalW / targetRatio / 2.0F;
        return new RectF(bestCenterX - halfW, bestCenterY - halfH, bestCenterX + halfW, bestCenterY + halfH);
    }

    /**
     * 计算多边形的包围盒
     */
    public final RectF boundingRectOf(float[] vertices) {
        // Starting from the extremes lets the first point set all four bounds. -Float.MAX_VALUE is
        // used because Float.MIN_VALUE is the smallest positive float. An empty array yields an
        // inverted rect.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (int i = 0; i < vertices.length; i += 2) {
            minX = Math.min(minX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxX = Math.max(maxX, vertices[i]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * 计算让四边形完全覆盖 displayRect 所需的变换矩阵
     *
     * <ul>
     *   <li>四边形已包含 displayRect：无需变换，返回 null</li>
     *   <li>仿射矩阵：用解析方法计算缩放与平移</li>
     *   <li>非仿射矩阵：尝试纯平移，不行时回退到缩放</li>
     * </ul>
     *
     * @param quadrilateralRectF 四边形对应的矩形区域
     * @param matrix 当前已经进行的变换矩阵
     * @param displayRect 预览视图显示区域
     * @return 变换矩阵，如果无需变换或无法处理则返回 null
     */
    @Nullable
    public final Matrix computeFitMatrix(
        @NonNull2 RectF quadrilateralRectF,
        @NonNull2 Matrix matrix,
        @NonNull2 RectF displayRect
    ) {
        // Either input being empty is logged and returns null, which is the same result as
        // "already covered".
        if (!quadrilateralRectF.isEmpty() && !displayRect.isEmpty()) {
            // 检查是否已适应
            float[] quadPoints = cornersOf(quadrilateralRectF, matrix);
            // Only the display rect's four corners are tested. That is enough because
            // containsPoint treats the quad as convex.
            if (containsRect(displayRect, quadPoints)) {
                LogUtils2.d2(TAG, "四边形已包含 displayRect，无需变换");
                return null;
            }

            if (matrix.isAffine()) {
                LogUtils2.d2(TAG, "矩阵为仿射变换，使用解析方法");
                return affineFitMatrix(quadrilateralRectF, matrix, displayRect);
            }
            return nonAffineFitMatrix(quadrilateralRectF, matrix, displayRect, quadPoints);
        }
        LogUtils2.w(TAG, "输入无效: quadrilateralRectF:(" + quadrilateralRectF + ") 或 displayRect:(" + displayRect + ") 为空");
        return null;
    }

    /**
     * Returns null when the matrix cannot be inverted or when the display rect collapses in the
     * source frame.
     */
    public final Matrix affineFitMatrix(RectF quadrilateralRectF, Matrix matrix, RectF displayRect) {
        Matrix invertedMatrix = new Matrix();
        if (!matrix.invert(invertedMatrix)) {
            return null;
        }

        // 将 displayRect 逆变换到源坐标系
        RectF rectInSourceFrame = new RectF();
        // mapRect stores the axis-aligned bounds of the mapped corners. Under a rotation this is
        // larger than the display rect, so the scale below is conservative.
        invertedMatrix.mapRect(rectInSourceFrame, displayRect);
        if (rectInSourceFrame.isEmpty()) {
            LogUtils2.w(TAG, "displayRect 经过逆矩阵变换后为空，无法处理");
            return null;
        }

        // 在源坐标系下，让四边形覆盖 displayRect 所需的缩放比例，至少为 1
        float scale = RangesKt.coerceAtLeast(
            Math.max(
                rectInSourceFrame.width() / quadrilateralRectF.width(),
                rectInSourceFrame.height() / quadrilateralRectF.height()
            ),
            1.0F
        );

        // 在源坐标系下，以四边形中心进行缩放
        Matrix res = new Matrix();
        res.postScale(
            scale,
            scale,
            quadrilateralRectF.centerX(),
            quadrilateralRectF.centerY()
        );
        RectF newQuadrilateralRectF = new RectF();
        // The bounds of the scaled quad are what axisGap compares the source rect against.
        res.mapRect(newQuadrilateralRectF, quadrilateralRectF);

        // 在源坐标系下，计算每个轴向上补偿越界所需的平移量
        float compensationX = axisGap(
            rectInSourceFrame.left, rectInSourceFrame.right,
            newQuadrilateralRectF.left, newQuadrilateralRectF.right
        );
        float compensationY = axisGap(
            rectInSourceFrame.top, rectInSourceFrame.bottom,
            newQuadrilateralRectF.top, newQuadrilateralRectF.bottom
        );
        res.postTranslate(compensationX, compensationY);
        // 先逆变换回源坐标系，调整后再应用原矩阵
        res.postConcat(matrix);
        res.preConcat(invertedMatrix);
        return res;
    }

    public final Matrix nonAffineFitMatrix(RectF quadrilateralRectF, Matrix matrix, RectF displayRect, float[] quadPoints) {
        // 1. 计算符合 displayRect 宽高比的最大内接矩形
        long proportion = ProportionUtils.of(displayRect.width(), displayRect.height());
        RectF quadrilateralRectFCompliant = computeRectWithProportion(quadrilateralRectF, matrix, proportion);
        if (quadrilateralRectFCompliant.isEmpty()) {
            LogUtils2.w(TAG, "计算的最大内接矩形为空，无法处理");
            return null;
        }

        // 2. 计算所需缩放比例
        float requiredScale = Math.max(
            displayRect.width() / quadrilateralRectFCompliant.width(),
            displayRect.height() / quadrilateralRectFCompliant.height()
        );

        // 3. 需要放大时直接缩放
        if (requiredScale > 1.0f) {
            LogUtils2.d2(TAG, "需要缩放: requiredScale = " + requiredScale);
            Matrix mtx = new Matrix();
            // With ScaleToFit.CENTER this is a uniform scale plus a translation that centers the
            // compliant rect on displayRect, computed directly in output coordinates.
            mtx.setRectToRect(
                quadrilateralRectFCompliant,
                displayRect,
                Matrix.ScaleToFit.CENTER
            );
            return mtx;
        }

        // 4. 尝试纯平移
        TranslationResult translationResult = computeTranslation(displayRect, quadPoints, quadrilateralRectFCompliant);
        if (translationResult instanceof TranslationResult.NoTranslationNeeded) {
            LogUtils2.d2(TAG, "无需平移，四边形已包含目标区域");
            return new Matrix();
        }
        if (translationResult instanceof TranslationResult.Success) {
            LogUtils2.d2(TAG, "通过纯平移成功");
            return ((TranslationResult.Success) translationResult).getMatrix();
        }
        if (translationResult instanceof TranslationResult.NeedScaling) {
            LogUtils2.d2(TAG, "纯平移无法解决，需要缩放");

            // 5. 使用缩放回退方案
            LogUtils2.d2(TAG, "使用缩放回退方案");
            Matrix resWithoutRotationMatrix = new Matrix();
            resWithoutRotationMatrix.setRectToRect(
                quadrilateralRectFCompliant,
                displayRect,
                Matrix.ScaleToFit.CENTER
            );
            return resWithoutRotationMatrix;
        }
        // Reached only if computeTranslation returns a subtype other than the three handled above.
        WhenChecks.noBranchMatched();
        return null;
    }

    /**
     * 检测矩阵是否是纯旋转变换（可带等比缩放），并返回旋转角度
     *
     * 纯旋转变换的特征：
     * 1. 是仿射变换（affine）
     * 2. 缩放因子在 x 和 y 方向相等（或至少相近）
     * 3. 旋转角度决定矩阵元素的关系
     * 4. 不是镜像翻转（保持手性）
     *
     * @param matrix 需要检测的矩阵
     * @return 如果是纯旋转返回旋转角度（弧度），否则返回 null
     */
    public final Float rotationAngle(Matrix matrix) {
        // 不是仿射变换，一定包含透视
        if (!matrix.isAffine()) {
            return null;
        }

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // 提取仿射变换的 2x2 矩阵部分
        float matrixScaleX = matrixValues[Matrix.MSCALE_X];
        float matrixSkewX = matrixValues[Matrix.MSKEW_X];
        float matrixSkewY = matrixValues[Matrix.MSKEW_Y];
        float matrixScaleY = matrixValues[Matrix.MSCALE_Y];

        // 旋转矩阵对角元素应相等
        float column1Length = Math.abs(matrixScaleX - matrixScaleY);
        // A reflection flips the sign of one diagonal entry, so it fails this check unless cos is
        // near 0. In that case the skew check below rejects it.
        if (column1Length > EPSILON_F) {
            return null;
        }

        // 旋转矩阵非对角元素应互为相反数
        float column2Length = Math.abs(matrixSkewX + matrixSkewY);
        if (column2Length > EPSILON_F) {
            return null;
        }

        // 计算共同的缩放因子
        float scale = (float) Math.sqrt(Math.abs(matrixScaleY * matrixScaleX - matrixSkewX * matrixSkewY));

        // Rejecting a near-zero scale also avoids dividing by zero below. Translation entries are
        // ignored.
        if (scale < EPSILON_F) {
            return null;
        }

        // 提取归一化后的旋转角度：atan2(sin, cos)，保持符号
        float normalizedSin = matrixSkewY / scale;
        float normalizedCos = matrixScaleX / scale;

        // 旋转角度范围 [-π, π]
        return (float) Math.atan2(normalizedSin, normalizedCos);
    }

    /**
     * 搜索多边形内的最大矩形（支持顺时针/逆时针顶点输入）
     * 对宽度二分，每次用半平面交判断是否存在可行位置。
     * @param polygon 多边形顶点列表（可顺时针/逆时针）
     * @param ratio   矩形宽高比（width / height）
     * @return 返回满足条件的矩形（若存在）
     */
    public final RectD searchMaxRectangle(List<PointD> polygon, double ratio) {
        // An empty list is handed to CollectionChecks.emptyCollection, and the method returns null
        // after it.
        if (polygon.isEmpty()) {
            CollectionChecks.emptyCollection();
            return null;
        }

        // 计算多边形包围盒
        PointD first = polygon.get(0);
        double minX = first.getX();
        double maxX = first.getX();
        double minY = first.getY();
        double maxY = first.getY();
        for (PointD point : polygon) {
            minX = Math.min(minX, point.getX());
            maxX = Math.max(maxX, point.getX());
            minY = Math.min(minY, point.getY());
            maxY = Math.max(maxY, point.getY());
        }

        // 最大可能宽度（宽度限制在多边形包围盒内）
        double maxPossibleWidth = Math.min(maxX - minX, (maxY - minY) * ratio);

        // 二分搜索的左边界（最小宽度），右边界（最大可能宽度）
        double widthMin = 0.0;
        double widthMax = maxPossibleWidth;

        // 最佳矩形结果
        RectD bestRect = null;

        // 统一顶点方向：若为顺时针则反转
        List<PointD> vertices = isClockwise(polygon) ? CollectionsKt.reversed(polygon) : polygon;

        // 复用的半平面列表
        ArrayList<HalfPlane> halfPlanes = new ArrayList<>();

        // 二分查找最大宽度
        int earlyStopThreshold = 10; // 从第10次迭代后开始检查是否需要早停
        // Each round halves the interval. Starting from 150, the interval first drops below
        // TOLERANCE at iteration 21 (150/2^21 ≈ 7.2e-5), well before the cap of 50.
        for (int iter = 0; iter < 50; iter++) {
            // 计算当前测试的矩形宽度、高度
            double width = (widthMin + widthMax) / 2.0;
            double height = width / ratio;

            // 提前终止条件
            if (iter > earlyStopThreshold) {
                double precision = widthMax - widthMin;
                if (precision < TOLERANCE) {
                    LogUtils2.d2(TAG, "Early stopping at iteration " + iter + " with best rectangle: " + bestRect + " ,精度: " + precision);
                    return bestRect;
                }
            }

            // 找到一个满足该尺寸的可行点或 null
            PointD currentBest = INSTANCE.findFeasibleVertex(vertices, width, height, halfPlanes);

            if (currentBest != null) {
                // 找到可行的矩形
                bestRect = new RectD(
                    currentBest.getX(), currentBest.getY(),
                    currentBest.getX() + width, currentBest.getY() + height
                );
                widthMin = width; // 尝试更宽
            } else {
                widthMax = width; // 宽度太大，不可行
            }
        }

        LogUtils2.d2(TAG, "Best rectangle found: " + bestRect + " ，精度: " + (widthMax - widthMin));
        return bestRect;
    }

    /**
     * 计算四边形内符合宽高比的最大内接矩形
     */
    public final Rect maxInscribedRect(@Size(8) float[] vertices, float targetRatio) {
        // 将输入的平面浮点数组转换为 PointD 列表，便于后续几何计算
        int count = vertices.length / 2;
        ArrayList<PointD> polygon = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int index = i * 2;
            polygon.add(new PointD(vertices[index], vertices[index + 1]));
        }

        // 计算最大面积矩形（考虑宽高比）
        RectD rect = searchMaxRectangle(polygon, targetRatio);

        // 如果找到满足条件的矩形，将其转换为 Compose 的 Rect 对象
        if (rect != null) {
            // The double result is narrowed to float for the Compose Rect.
            return new Rect(
                (float) rect.getLeft(),
                (float) rect.getTop(),
                (float) rect.getRight(),
                (float) rect.getBottom()
            );
        }
        return null;
    }

    /**
     * 在给定中心点二分计算允许的最大矩形宽度
     */
    public final float maxWidthAt(
        float cx,
        float cy,
        float ratio,
        float maxWidth,
        float[] v
    ) {
        // left always holds a tested width, starting from 0, and right an upper bound. Returning
        // left means the result is 0 when no positive width fits.
        float left = 0.0F;
        float right = maxWidth;

        for (int i = 0; i < BISECTION_STEPS; i++) {
            float rw = (left + right) / 2.0F;
            float halfW = rw / 2.0F;
            float halfH = rw / (2.0F * ratio);

            // 裁剪框四个角都在四边形内即为可行
            if (INSTANCE.containsBounds(cx - halfW, cy - halfH, cx + halfW, cy + halfH, v)) {
                left = rw;
            } else {
                right = rw;
            }
        }
        return left;
    }

    /**
     * 计算让四边形覆盖 displayRect 所需的最小纯平移
     */
    public final TranslationResult computeTranslation(
        RectF displayRect,
        float[] quadPoints,
        RectF fitRect
    ) {
        // —— 1. 已包含？ ——
        if (containsRect(displayRect, quadPoints)) {
            LogUtils2.d2(TAG, "四边形已包含 displayRect，无需平移");
            return TranslationResult.NoTranslationNeeded.INSTANCE;
        }

        // 复用的平移后顶点数组
        float[] shiftedPoints = new float[8];

        // —— 2. 中心对齐后仍不包含？ ——
        float dx0 = displayRect.centerX() - fitRect.centerX();
        float dy0 = displayRect.centerY() - fitRect.centerY();
        if (!fitsAfterShift(quadPoints, displayRect, dx0, dy0, shiftedPoints)) {
            LogUtils2.w(TAG, "对齐后仍不包含 displayRect，需要缩放");
            return TranslationResult.NeedScaling.INSTANCE;
        }

        // —— 3. 计算最小位移 ——
        // 以四边形包围盒与 displayRect 的最大角点距离作为搜索半径
        float R = maxCornerDistance(boundingRectOf(quadPoints), displayRect);

        // 基准方向：从对齐位移指向零位移
        double baseAngle = Math.atan2(-dy0, -dx0);

        // The aligned shift is known to fit, so it is the starting best answer.
        float bestDx = dx0;
        float bestSq = dx0 * dx0 + dy0 * dy0;
        float bestDy = dy0;

        // 在基准方向两侧各 90° 范围内逐度采样
        for (int k = 0; k < ANGLE_STEPS; k++) {
            // k runs from 0 to 179, so (k − 90)/180·π runs from −90° to +89° around baseAngle.
            double theta = baseAngle + Math.PI * (k - ANGLE_STEPS / 2) / ANGLE_STEPS;
            float cos = (float) Math.cos(theta);
            float sin = (float) Math.sin(theta);

            // 该方向的线段离原点不会比当前最优更近时跳过
            float dxFar = dx0 + cos * R;
            float dyFar = dy0 + sin * R;
            // The segment from the aligned shift to the far point can contain no shift closer to
            // zero than the closest point of the segment. If that closest point is already farther
            // than the best, this direction is skipped.
            if (pointSegmentDistSq(dx0, dy0, dxFar, dyFar, 0.0F, 0.0F) > bestSq) continue;

            // 沿该方向二分搜索最远的可行位移
            float lo = 0.0F;
            float hi = R;
            for (int j = 0; j < SEARCH_STEPS; j++) {
                float mid = (lo + hi) / 2.0F;
                float mdx = dx0 + cos * mid;
                float mdy = dy0 + sin * mid;
                if (INSTANCE.fitsAfterShift(quadPoints, displayRect, mdx, mdy, shiftedPoints)) lo = mid; else hi = mid;
            }
            float candDx = dx0 + cos * lo;
            float candDy = dy0 + sin * lo;

            // The final lo is re-checked because shiftedPoints was overwritten by failed
            // midpoints.
            if (!fitsAfterShift(quadPoints, displayRect, candDx, candDy, shiftedPoints)) continue;

            float candSq = candDx * candDx + candDy * candDy;
            if (candSq < bestSq) {
                bestDx = candDx;
                bestDy = candDy;
                bestSq = candSq;
            }
        }

        // A squared threshold of 1e-4 corresponds to a shift shorter than 0.01.
        if (bestSq < 0.0001F) { // 平方距离阈值
            LogUtils2.d2(TAG, "平移距离极小，视为无需平移");
            return TranslationResult.NoTranslationNeeded.INSTANCE;
        }

        LogUtils2.d2(TAG, "找到最小平移: dx=" + bestDx + ", dy=" + bestDy + ", distance=" + (float) Math.sqrt(bestSq));

        Matrix sourceMatrix = new Matrix();
        // The translation is expressed in the same coordinates as quadPoints.
        sourceMatrix.postTranslate(bestDx, bestDy);

        return new TranslationResult.Success(sourceMatrix);
    }

    /**
     * 依次对矩形的四个角调用 action
     */
    public final void forEachCorner(RectF rect, Function2<? super Float, ? super Float, Unit> action) {
        // The order is left-top, right-top, right-bottom, left-bottom, the same as cornersOf.
        action.invoke(rect.left, rect.top);
        action.invoke(rect.right, rect.top);
        action.invoke(rect.right, rect.bottom);
        action.invoke(rect.left, rect.bottom);
    }

    /**
     * 在多边形 polygon 内部，寻找一个矩形左上角（最小 x、y）坐标，使得该矩形（尺寸 width*height）完全落在多边形内
     * 每条边生成一个半平面约束，枚举两两半平面的交点，返回满足全部约束的交点。
     */
    public final PointD findFeasibleVertex(
        List<PointD> polygon,   // 多边形顶点列表
        double width,           // 目标矩形宽度
        double height,          // 目标矩形高度
        List<HalfPlane> halfPlanes  // 预分配，复用
    ) {
        // 清空并添加新的半平面
        halfPlanes.clear();
        int size = polygon.size();
        int index = 0;
        while (index < size) {
            PointD a = polygon.get(index);
            index++;
            // The modulo closes the polygon with an edge from the last vertex back to the first.
            PointD b = polygon.get(index % polygon.size());
            double dx = b.getX() - a.getX();
            double dy = b.getY() - a.getY();
            double negDx = -dx;
            // For counterclockwise edges, interior points satisfy dy·x − dx·y <= cc.
            double cc = a.getX() * dy + a.getY() * negDx;  // c = a.x*dy - a.y*dx
            double dyWidth = dy * width;
            double negDxHeight = negDx * height;
            // 矩形各角中对该约束最不利的偏移量
            double maxTerm = ComparisonsKt.maxOf(0.0, new double[]{dyWidth, negDxHeight, dyWidth + negDxHeight});
            // 每个二维半平面: dy * x + (-dx) * y <= c - maxTerm，其中 (x,y) 是矩形角点候选
            halfPlanes.add(new HalfPlane(dy, negDx, cc - maxTerm));
        }

        // 任取两条平面看交点，再验证交点是否满足所有半平面
        int count = halfPlanes.size();
        // A nonempty bounded region cut out by these constraints has a vertex where two boundary
        // lines cross, so testing every pair finds a feasible point if one exists. For 4 edges
        // that is 6 pairs.
        for (int i = 0; i < count; i++) {
            int innerCount = halfPlanes.size();
            for (int j = i + 1; j < innerCount; j++) {
                PointD vertex = intersectHalfPlanes(halfPlanes.get(i), halfPlanes.get(j));
                if (vertex != null) {
                    boolean isValid = true;
                    for (int k = 0; k < count; k++) {
                        HalfPlane h = halfPlanes.get(k);
                        double a = h.component1();
                        double b = h.component2();
                        double c = h.component3();
                        // The EPSILON_D slack lets intersection points that lie on other boundary
                        // lines pass despite rounding. The first valid pair in index order is
                        // returned.
                        if (!(a * vertex.getX() + b * vertex.getY() <= c + EPSILON_D)) {
                            isValid = false;
                            break;
                        }
                    }
                    if (isValid) return vertex;
                }
            }
        }

        return null; // 当前width,height不可行
    }

    // 计算两个半平面边界线的交点
    public final PointD intersectHalfPlanes(HalfPlane h1, HalfPlane h2) {
        // h1.a * x + h1.b * y = h1.c
        // h2.a * x + h2.b * y = h2.c
        // det 为零时无唯一解
        double det = h1.getA() * h2.getB() - h1.getB() * h2.getA();
        // A near-zero determinant means the boundary lines are parallel.
        if (Math.abs(det) < EPSILON_D) return null;

        // 利用克莱默法则解方程组
        double x = (h1.getC() * h2.getB() - h1.getB() * h2.getC()) / det;
        double y = (h1.getA() * h2.getC() - h1.getC() * h2.getA()) / det;

        return new PointD(x, y);
    }

    // 判断多边形是否顺时针
    public final boolean isClockwise(List<PointD> vertices) {
        double sum = 0.0;
        for (int i = 0; i < vertices.size(); i++) {
            double x1 = vertices.get(i).getX();
            double y1 = vertices.get(i).getY();
            double x2 = vertices.get((i + 1) % vertices.size()).getX();
            double y2 = vertices.get((i + 1) % vertices.size()).getY();
            // For the square (0,0), (1,0), (1,1), (0,1) the sum is −2, so it is not clockwise.
            // That order is counterclockwise with the y axis pointing up.
            sum += (x2 - x1) * (y2 + y1);
        }
        return sum > 0.0;
    }

    /**
     * 检查点是否在凸四边形内（落在边上容差范围内的边不参与判断）
     */
    public final boolean containsPoint(float x, float y, float[] v) {
        int sign = ZERO;
        for (int i = 0; i < 4; i++) {
            float x1 = v[i * 2];
            float y1 = v[i * 2 + 1];
            float x2 = v[((i + 1) % 4) * 2];
            float y2 = v[((i + 1) % 4) * 2 + 1];
            // s is the cross product of the edge vector and the point offset. Its sign says which
            // side of the edge line the point is on.
            float s = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
            // The tolerance applies to the cross product, so it scales with edge length. Edges the
            // point lies on are skipped, which makes boundary points count as inside.
            if (!(Math.abs(s) > EPSILON_F)) {
                continue;
            }
            int currentSign = s > 0.0F ? 1 : -1;
            // Only agreement among signs is required, so either vertex order works. If every edge
            // is skipped, the result is true.
            if (sign == ZERO) {
                sign = currentSign;
            } else if (sign != currentSign) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查矩形是否完全在凸四边形内
     */
    public final boolean containsRect(RectF rect, float[] v) {
        // Testing corners is enough only because the quad is convex.
        return containsPoint(rect.left, rect.top, v) &&
               containsPoint(rect.right, rect.top, v) &&
               containsPoint(rect.left, rect.bottom, v) &&
               containsPoint(rect.right, rect.bottom, v);
    }

    /**
     * 检查由边界给出的矩形的四个角是否都在多边形内
     */
    public final boolean containsBounds(
        float left, float top, float right, float bottom, float[] v
    ) {
        // Like containsRect, but it takes raw bounds and so avoids allocating a RectF inside the
        // bisection loop.
        return containsPoint(left, top, v) &&
               containsPoint(right, top, v) &&
               containsPoint(left, bottom, v) &&
               containsPoint(right, bottom, v);
    }

    /**
     * 按比例计算四边形内的最大内接矩形：纯旋转矩阵用解析方法，否则按顶点搜索
     */
    public final RectF computeRectWithProportion(RectF quadrilateralRectF, Matrix matrix, long proportion) {
        // Invalid input returns an empty RectF, which nonAffineFitMatrix detects with isEmpty.
        if (!quadrilateralRectF.isEmpty() && ProportionUtils.isValid(proportion)) {
            float ratio = ProportionUtils.ratio(proportion);
            // A pure rotation with uniform scale uses the closed form. Anything else maps the
            // corners and searches numerically.
            Float angle = rotationAngle(matrix);
            if (angle != null) {
                return rectAfterRotation(quadrilateralRectF, matrix, angle, ratio);
            }
            return findMaxInscribedRect(cornersOf(quadrilateralRectF, matrix), ratio);
        }
        LogUtils2.w(TAG, "输入无效: quadrilateralRectF:(" + quadrilateralRectF + ") 或 proportion:(" + ProportionUtils.describe(proportion) + ")");
        return new RectF();
    }

    /**
     * 计算点 P 到线段 AB 的最短距离平方。
     * @param aXLeft A 点 x
     * @param aYTop A 点 y
     * @param bXRight B 点 x
     * @param bYBottom B 点 y
     * @param pXLeft 点 P x
     * @param pYTop 点 P y
     */
    public final float pointSegmentDistSq(
        float aXLeft, float aYTop,
        float bXRight, float bYBottom,
        float pXLeft, float pYTop
    ) {
        // P is projected onto AB, and the projection parameter is clamped to [0,1]. For example,
        // A=(0,0), B=(10,0), P=(15,3) gives t = 1.5 → 1, so the nearest point is (10,0) and the
        // result is 34.
        float abxRight = bXRight - aXLeft;
        float abyBottom = bYBottom - aYTop;
        float abLengthRightBottom = abxRight * abxRight + abyBottom * abyBottom;

        float xOnSegment = aXLeft;
        float yOnSegment = aYTop;
        // A zero-length segment skips the division and measures to A.
        if (abLengthRightBottom != 0.0F) {
            float tLeftTop = RangesKt.coerceIn(
                ((pXLeft - aXLeft) * abxRight + (pYTop - aYTop) * abyBottom) / abLengthRightBottom, 0f, 1f);
            xOnSegment += abxRight * tLeftTop;
            yOnSegment += tLeftTop * abyBottom;
        }

        float dx = pXLeft - xOnSegment;
        float dy = pYTop - yOnSegment;
        return dx * dx + dy * dy;
    }

    /**
     * 将 polygon 平移 (dx,dy) 写入 shifted 后，判断 displayRect 是否位于其内。
     * 复用 shifted 数组，避免重复创建临时数组。
     */
    public final boolean fitsAfterShift(
        float[] polygon,
        RectF displayRect,
        float dx,
        float dy,
        float[] shifted
    ) {
        // shifted must hold at least polygon.length floats, and its contents are replaced on every
        // call.
        for (int i = 0; i < polygon.length; i += 2) {
            shifted[i] = polygon[i] + dx;
            shifted[i + 1] = polygon[i + 1] + dy;
        }
        return containsRect(displayRect, shifted);
    }

    /**
     * 用矩阵映射矩形的四个角，得到四边形顶点 (左上, 右上, 右下, 左下)
     */
    public final float[] cornersOf(RectF contentRectF, Matrix matrix) {
        float left = contentRectF.left;
        float top = contentRectF.top;
        float right = contentRectF.right;
        float bottom = contentRectF.bottom;

        // The corners are listed in edge order, so consecutive pairs form the closed quad that
        // containsPoint expects.
        float[] vertices = {
            left, top,
            right, top,
            right, bottom,
            left, bottom
        };
        // mapPoints transforms the array in place. With a perspective matrix the corners form a
        // general quadrilateral.
        matrix.mapPoints(vertices);
        return vertices;
    }
}
