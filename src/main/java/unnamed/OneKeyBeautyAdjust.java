package unnamed;

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet;

/**
 * Each setter adds a keyframe under a fixed id from 200 to 208, with a start and an end value.
 */
@DslScope
public final class OneKeyBeautyAdjust extends KeyframeSet {
    public OneKeyBeautyAdjust() {
        super(2);
    }

    public final void setSmooth(float start, float end) {
        this.addKeyframe(200, start, end);
    }

    /**
     * Mask bit 1 replaces start with 0 and bit 2 replaces end with 100. Mask 3 yields (0, 100)
     * whatever was passed. The other *Defaults methods follow this same rule.
     */
    public static void setSmoothDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setSmooth(start, end);
    }

    public final void setWhiten(float start, float end) {
        this.addKeyframe(201, start, end);
    }

    public static void setWhitenDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setWhiten(start, end);
    }

    public final void setSharpen(float start, float end) {
        this.addKeyframe(202, start, end);
    }

    public static void setSharpenDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setSharpen(start, end);
    }

    public final void setContrast(float start, float end) {
        this.addKeyframe(203, start, end);
    }

    public static void setContrastDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setContrast(start, end);
    }

    public final void setBrightness(float start, float end) {
        this.addKeyframe(204, start, end);
    }

    public static void setBrightnessDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setBrightness(start, end);
    }

    public final void setSaturation(float start, float end) {
        this.addKeyframe(205, start, end);
    }

    public static void setSaturationDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setSaturation(start, end);
    }

    public final void setTint(float start, float end) {
        this.addKeyframe(206, start, end);
    }

    public static void setTintDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setTint(start, end);
    }

    public final void setVignette(float start, float end) {
        this.addKeyframe(207, start, end);
    }

    public static void setVignetteDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setVignette(start, end);
    }

    public final void setBlush(float start, float end) {
        this.addKeyframe(208, start, end);
    }

    public static void setBlushDefaults(OneKeyBeautyAdjust adjust, float start, float end, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = (float)0;
        }

        if ((mask & 2) != 0) {
            end = (float)100;
        }

        adjust.setBlush(start, end);
    }
}
