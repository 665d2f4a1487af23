/*
 * Holds one recognition result: a bounds array meant to hold eight floats, a confidence score and
 * the recognized text, with plain getters, setters and a toString for logging. The @Size,
 * @FloatRange and nullness annotations are lint hints only; no method here checks length, range or
 * null.
 */
package com.baidu.paddle.lite;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.Arrays;

/**
 * OCR识别结果实体类
 * 用于封装OCR识别的结果数据，包括边界信息、识别文本和置信度分数
 *
 * @Keep 注解防止代码混淆，确保数据类在发布版本中的正确性
 */
@Keep
public class OCRResult {
    /** 
     * 边界框坐标数组
     * 包含8个浮点数，表示文字区域的四个顶点坐标
     */
    @Size(value = 8) private float[] boundsArray;
    
    /** 
     * 识别准确度分数
     * 取值范围[0.0, 1.0]
     */
    @FloatRange(from = 0.0, to = 1.0) private float score;
    
    /** 
     * OCR提取出的文字内容
     * 可能为null，需要进行非空判断
     */
    private String text;

    /**
     * 获取边界框坐标数组
     *
     * @return 包含8个浮点数的坐标数组，表示文字区域的四个顶点位置
     */
    @NonNull
    @Size(value = 8)
    public float[] getBoundsArray() {
        // Returns the stored array reference itself, not a copy, so a caller who edits it changes
        // this result too.
        return boundsArray;
    }

    /**
     * 获取识别准确度分数
     *
     * @return 范围[0.0, 1.0]的置信度分数
     */
    @FloatRange(from = 0.0, to = 1.0)
    public float getScore() {
        return score;
    }

    /**
     * 获取识别出的文字内容
     *
     * @return 识别的文字字符串，可能为null
     */
    @Nullable
    public String getText() {
        return text;
    }

    /**
     * 设置边界框坐标数组
     *
     * @param boundsArray 包含8个浮点数的坐标数组
     */
    public void setBoundsArray(@NonNull @Size(value = 8) float[] boundsArray) {
        // Keeps the caller's array reference as is; a shorter or longer array is accepted because
        // the length is never checked here.
        this.boundsArray = boundsArray;
    }

    /**
     * 设置识别准确度分数
     *
     * @param score 范围[0.0, 1.0]的置信度分数
     */
    public void setScore(@FloatRange(from = 0.0, to = 1.0) float score) {
        // A value outside 0.0 to 1.0 is stored unchanged.
        this.score = score;
    }

    /**
     * 设置识别出的文字内容
     *
     * @param text 识别的文字字符串
     */
    public void setText(@Nullable String text) {
        this.text = text;
    }

    /**
     * 将对象转换为字符串表示
     *
     * @return 包含所有字段信息的格式化字符串
     */
    @Override
    @NonNull
    public String toString() {
        // When boundsArray is unset, Arrays.toString gives "null", and a null text prints as
        // 'null' inside the quotes.
        return "OCRResult{"
                + "boundsArray=" + Arrays.toString(boundsArray)
                + ", text='" + text + '\''
                + ", score=" + score
                + '}';
    }
}
