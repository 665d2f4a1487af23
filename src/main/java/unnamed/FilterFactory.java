/*
 * Maps integer string-resource ids to GPUImage filters and builds the FilterBean lists that
 * describe them. createPresetFilter returns filters with fixed settings, and createFilter turns
 * integer values in params into each filter's float settings. createTwoInputFilter builds a blend
 * filter by reflection, with a drawable as its second image. createFilterItem records, for each
 * id, which of params[0] and params[1] createFilter reads, and getEffectItems and getFilterItems
 * build FilterBean lists from app array resources. No state is kept between calls, and resources
 * come from AppUtils.getApplication().
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.filter.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageThresholdEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class FilterFactory {
    /**
     * Compares the id against each constant in turn, and the first match wins. An id matching none
     * of them returns a new GPUImageLinearBurnBlendFilter. Every call builds a new filter object.
     */
    public static GPUImageFilter createPresetFilter(int filterName)
            throws IllegalAccessException, InstantiationException {
        if (filterName == R.string.filter_linear) {
            // Scales red, green and blue each to 0.75 of their value.
            return new GPUImageRGBFilter(0.75f, 0.75f, 0.75f);
        } else if (filterName == R.string.filter_vignette) {
            // Black vignette centred on the image, starting at 0.3 and ending at 0.75 of the
            // distance from the centre.
            return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0, 0, 0}, 0.3f, 0.75f);
        } else if (filterName == R.string.filter_instant) {
            // The instant, process and transfer presets share a temperature of 4000 and differ
            // only in tint: -200, -100 and 0.
            return new GPUImageWhiteBalanceFilter(4000, -200);
        } else if (filterName == R.string.filter_process) {
            return new GPUImageWhiteBalanceFilter(4000, -100);
        } else if (filterName == R.string.filter_transfer) {
            return new GPUImageWhiteBalanceFilter(4000, 0);
        } else if (filterName == R.string.filter_chrome) {
            // Chrome and fade both use a temperature of 7000, with tints of 0 and 100.
            return new GPUImageWhiteBalanceFilter(7000, 0);
        } else if (filterName == R.string.filter_fade) {
            return new GPUImageWhiteBalanceFilter(7000, 100);
        } else if (filterName == R.string.filter_vibrance) {
            return new GPUImageVibranceFilter(1.0f);
        } else if (filterName == R.string.filter_mono) {
            return new GPUImageMonochromeFilter();
        } else if (filterName == R.string.filter_nightvision) {
            // A filter group runs its filters in the order they are added, so the vignette darkens
            // the edges before the false-color mapping.
            GPUImageFilterGroup filterList = new GPUImageFilterGroup();
            filterList.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0, 0, 0}, 0.3f, 0.75f));
            // Dark pixels map toward black and bright ones toward a green of 0.7.
            filterList.addFilter(new GPUImageFalseColorFilter(0.0f, 0.0f, 0.0f, 0.0f, 0.7f, 0.0f));
            return filterList;
        } else if (filterName == R.string.filter_predator) {
            GPUImageFilterGroup filterList2 = new GPUImageFilterGroup();
            filterList2.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0, 0, 0}, 0.3f, 0.75f));
            // Same chain as night vision, but the bright end is a red of 0.8 instead of green.
            filterList2.addFilter(new GPUImageFalseColorFilter(0.0f, 0.0f, 0.0f, 0.8f, 0.0f, 0.0f));
            return filterList2;
        } else if (filterName == R.string.filter_gamma) {
            return new GPUImageGammaFilter(3.0f);
        } else {
            if (filterName == R.string.filter_invert) {
                return new GPUImageColorInvertFilter();
            }
            if (filterName == R.string.filter_sepia) {
                return new GPUImageSepiaToneFilter();
            }
            if (filterName == R.string.filter_gold) {
                // The gemstone presets are fixed hue rotations in degrees, from 84.3 for amethyst
                // up to 342.4 for aqua.
                return new GPUImageHueFilter(197);
            }
            if (filterName == R.string.filter_bronce) {
                return new GPUImageHueFilter(184.5f);
            }
            if (filterName == R.string.filter_ruby) {
                return new GPUImageHueFilter(144.8f);
            }
            if (filterName == R.string.filter_emerald) {
                return new GPUImageHueFilter(269.6f);
            }
            if (filterName == R.string.filter_amethyst) {
                return new GPUImageHueFilter(84.3f);
            }
            if (filterName == R.string.filter_aqua) {
                return new GPUImageHueFilter(342.4f);
            }
            if (filterName == R.string.filter_rose) {
                return new GPUImageHueFilter(151.4f);
            }
            // Fallback for any id not matched above.
            return new GPUImageLinearBurnBlendFilter();
        }
    }

    /**
     * Turns integer settings into float filter parameters. Each branch that reads params[0] needs
     * at least one element, and each branch that reads params[1] needs two, or the access throws
     * ArrayIndexOutOfBoundsException. Ids with no setting ignore params, and an unknown id gives a
     * plain GPUImageFilter.
     */
    public static GPUImageFilter createFilter(int filterName, int... params) {
        if (filterName == R.string.filter_spot) {
            // The end of the vignette moves from 0.3 at params[0]=0 to 1.0 at 70, and 35 gives
            // 0.65.
            return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0, 0, 0}, 0.3f, (params[0] + 30.0f) / 100.0f);
        } else if (filterName == R.string.filter_hue) {
            // Divides by ten, so 1800 becomes a 180-degree rotation and 3600 a full turn.
            return new GPUImageHueFilter(params[0] * 1.0f / 10.f);
        } else if (filterName == R.string.filter_saturation) {
            // Saturation is params[0]/10: 0 gives 0.0, 10 gives 1.0 and 20 gives 2.0.
            return new GPUImageSaturationFilter(params[0] * 1.0f / 10.f);
        } else if (filterName == R.string.filter_contrast) {
            // Adds one before dividing, so contrast never reaches zero for non-negative input: 0
            // gives 0.1, 15 gives 1.6 and 30 gives 3.1.
            return new GPUImageContrastFilter((1.0f + params[0]) / 10.0f);
        } else {
            if (filterName == R.string.filter_exposure) {
                // Maps 0..40 to exposure -2..6, and 20 gives (60/5)-10 = 2.
                return new GPUImageExposureFilter(((40.0f + params[0]) / 5.0f) - 10.0f);
            }
            if (filterName == R.string.filter_brightness) {
                // Maps 0..100 to brightness -1..1: 30 gives -0.4 and 50 gives 0.
                return new GPUImageBrightnessFilter(params[0] * 1.0f / 50 - 1);
            }
            if (filterName == R.string.filter_highlight) {
                // Shadows come from params[0] and highlights from params[1], each divided by 100.
                return new GPUImageHighlightShadowFilter(params[0] * 1.0f / 100.f, params[1] * 1.0f / 100.f);
            } else if (filterName == R.string.filter_pixel) {
                GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
                // Adding 5 keeps the pixel size at 0.5 or more: 45 gives 5.0 and 495 gives 50.
                pixelationFilter.setPixel((5.0f + params[0]) / 10.0f);
                return pixelationFilter;
            } else if (filterName == R.string.filter_halftone) {
                // Dot size is a fraction, so 15 gives 0.015 and 100 gives 0.1.
                return new GPUImageHalftoneFilter(params[0] / 1000f);
            } else if (filterName == R.string.filter_cross_hatch) {
                // Spacing is (params[0]+30)/1000 and line width is (params[1]+1)/1000, so 0 and 3
                // give 0.03 and 0.004.
                return new GPUImageCrosshatchFilter((params[0] + 30.0f) / 1000.0f, (params[1] + 1.0f) / 1000.0f);
            } else if (filterName == R.string.filter_sketch) {
                return new GPUImageSketchFilter();
            } else if (filterName == R.string.filter_sketch_hard) {
                // The edge threshold is params[0]/100, so 90 gives 0.9.
                return new GPUImageSobelThresholdFilter(params[0] * 1.0f / 100.f);
            } else if (filterName == R.string.filter_toon) {
                // The threshold is (params[0]+1)/100 and the quantization levels are params[1]+1,
                // so 20 and 10 give 0.21 and 11 levels.
                return new GPUImageToonFilter((1.0f + params[0]) / 100.0f, 1.0f + params[1]);
            } else if (filterName == R.string.filter_toon_hard) {
                return new GPUImageSmoothToonFilter();
            } else if (filterName == R.string.filter_emboss) {
                // Intensity is params[0]/100: 100 gives 1.0 and 400 gives 4.0.
                return new GPUImageEmbossFilter(params[0] / 100.f);
            } else if (filterName == R.string.filter_posterize) {
                // Adding one keeps at least one color level for non-negative input, and 9 gives
                // 10.
                return new GPUImagePosterizeFilter(params[0] + 1);
            } else if (filterName == R.string.filter_swirl) {
                // Radius is params[0]/100, the angle is params[1] unscaled, and the swirl is
                // centred on the image.
                return new GPUImageSwirlFilter(params[0] / 100.f, (float) params[1], new PointF(.5f, .5f));
            } else if (filterName == R.string.filter_bulge) {
                // The scale works out to params[1]/50, so 0..50 gives 0..1 and 25 gives 0.5; the
                // radius is params[0]/100.
                return new GPUImageBulgeDistortionFilter(params[0] / 100.f, (params[1] + 50) / 50.0f - 1.0f, new PointF(.5f, .5f));
            } else if (filterName == R.string.filter_pinch) {
                // Pinch subtracts 1 without the bulge's +50 offset, so the same 0..50 range gives
                // a scale of -1..0 and 25 gives -0.5.
                return new GPUImageBulgeDistortionFilter(params[0] / 100.f, params[1] / 50.0f - 1.0f, new PointF(.5f, .5f));
            } else if (filterName == R.string.filter_sphere_refraction) {
                // Radius is params[0]/100 and refractive index is params[1]/100, so 25 and 71 give
                // 0.25 and 0.71.
                return new GPUImageSphereRefractionFilter(new PointF(0.5f, 0.5f), params[0] / 100.f, params[1] / 100.f);
            } else if (filterName == R.string.filter_glass_sphere_refraction) {
                // Uses the same mapping as sphere refraction, fed to the glass-sphere filter.
                return new GPUImageGlassSphereFilter(new PointF(0.5f, 0.5f), params[0] / 100.f, params[1] / 100.f);
            } else if (filterName == R.string.filter_kuwahara) {
                // The radius is passed through unscaled, unlike most settings here.
                return new GPUImageKuwaharaFilter(params[0]);
            } else if (filterName == R.string.filter_cga) {
                return new GPUImageCGAColorspaceFilter();
            } else if (filterName == R.string.filter_solarize) {
                // The threshold is params[0]/100, so 50 gives 0.5.
                return new GPUImageSolarizeFilter(params[0] / 100.f);
            } else if (filterName == R.string.filter_b_w) {
                return new GPUImageLuminanceFilter();
            } else if (filterName == R.string.filter_haze) {
                // Distance and slope each map 0..300 to -0.3..0.3, with 150 giving 0.
                return new GPUImageHazeFilter((params[0] / 50.0f - 3) / 10.0f, (params[1] / 50.0f - 3) / 10.0f);
            } else if (filterName == R.string.filter_sharpen) {
                // Maps 0..400 to sharpness -4..4, with 200 giving 0.
                return new GPUImageSharpenFilter(params[0] / 50.f - 4);
            } else if (filterName == R.string.filter_opacity) {
                // Opacity is params[0]/100, so 100 gives 1.0.
                return new GPUImageOpacityFilter(params[0] / 100.f);
            } else if (filterName == R.string.filter_gaussian_blur) {
                // The size is params[0]/10: 10 gives 1.0 and 100 gives 10.0. The box and bilateral
                // branches below divide by ten the same way.
                return new GPUImageGaussianBlurFilter(params[0] / 10.0f);
            } else if (filterName == R.string.filter_box_blur) {
                return new GPUImageBoxBlurFilter(params[0] / 10.0f);
            } else if (filterName == R.string.filter_bilateral_blur) {
                return new GPUImageBilateralBlurFilter(params[0] / 10.0f);
            } else if (filterName == R.string.filter_sobel) {
                GPUImageSobelEdgeDetectionFilter sobel = new GPUImageSobelEdgeDetectionFilter();
                // The line size is params[0]+1, so it stays at 1 or more for non-negative input.
                sobel.setLineSize(params[0] + 1);
                return sobel;
            } else if (filterName == R.string.filter_threshold_edge) {
                GPUImageThresholdEdgeDetectionFilter threshold = new GPUImageThresholdEdgeDetectionFilter();
                // The line size is params[0]+1 and the threshold is params[1]/100, so 1 and 90
                // give 2 and 0.9.
                threshold.setLineSize(params[0] + 1);
                threshold.setThreshold(params[1] / 100.0f);
                return threshold;
            } else if (filterName == R.string.filter_laplacian) {
                return new GPUImageLaplacianFilter();
            } else if (filterName == R.string.filter_directional_sobel) {
                return new GPUImageDirectionalSobelEdgeDetectionFilter();
            } else if (filterName == R.string.filter_rgb_dilation) {
                // The radius is params[0]+1, so 0..3 becomes 1..4; the dilation branch below does
                // the same.
                return new GPUImageRGBDilationFilter(params[0] + 1);
            } else if (filterName == R.string.filter_dilation) {
                return new GPUImageDilationFilter(params[0] + 1);
            } else {
                // A plain GPUImageFilter draws the input unchanged.
                return new GPUImageFilter();
            }
        }
    }

    /**
     * Instantiates mClass through Class.newInstance, so the class needs an accessible no-argument
     * constructor. It must extend GPUImageTwoInputFilter, or the cast throws ClassCastException.
     * The drawable textureId is decoded through the application's resources and set as the
     * filter's second input bitmap.
     */
    public static GPUImageTwoInputFilter createTwoInputFilter(Class<?> mClass, int textureId)
            throws IllegalAccessException, InstantiationException {
        GPUImageTwoInputFilter twoInputFilter = (GPUImageTwoInputFilter) mClass.newInstance();
        twoInputFilter.setBitmap(BitmapFactory.decodeResource(AppUtils.getApplication().getResources(), textureId));
        return twoInputFilter;
    }

    /**
     * Builds a FilterBean whose setFlips pair matches createFilter for the same id: the first flag
     * is true exactly where createFilter reads params[0], and the second exactly where it reads
     * params[1]. One-value ids pass two numbers through setMax, and two-value ids pass four
     * through setBounds. Ids without settings, and any unlisted id, get both flags false.
     */
    public static FilterBean createFilterItem(int id, int thumb, String tag) {
        FilterBean item = new FilterBean(id, tag);
        // The thumbnail drawable id is stored through setMinX.
        item.setMinX(thumb);
        if (id == R.string.filter_spot) {
            item.setFlips(true, false);
            item.setMax(70, 35);
            return item;
        } else if (id == R.string.filter_hue) {
            item.setFlips(true, false);
            item.setMax(3600, 1800);
            return item;
        } else if (id == R.string.filter_saturation) {
            item.setFlips(true, false);
            item.setMax(20, 10);
            return item;
        } else if (id == R.string.filter_contrast) {
            item.setFlips(true, false);
            item.setMax(30, 15);
            return item;
        } else if (id == R.string.filter_exposure) {
            item.setFlips(true, false);
            item.setMax(40, 20);
            return item;
        } else if (id == R.string.filter_brightness) {
            item.setFlips(true, false);
            item.setMax(100, 30);
            return item;
        } else if (id == R.string.filter_highlight) {
            item.setFlips(true, true);
            item.setBounds(100, 100, 100, 0);
            return item;
        } else if (id == R.string.filter_pixel) {
            item.setFlips(true, false);
            item.setMax(495, 45);
            return item;
        } else if (id == R.string.filter_halftone) {
            item.setFlips(true, false);
            item.setMax(100, 15);
            return item;
        } else if (id == R.string.filter_cross_hatch) {
            item.setFlips(true, true);
            item.setBounds(70, 0, 30, 3);
            return item;
        } else if (id == R.string.filter_sketch) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_sketch_hard) {
            item.setFlips(true, false);
            item.setMax(100, 90);
            return item;
        } else if (id == R.string.filter_toon) {
            item.setFlips(true, true);
            item.setBounds(99, 20, 20, 10);
            return item;
        } else if (id == R.string.filter_toon_hard) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_emboss) {
            item.setFlips(true, false);
            item.setMax(400, 100);
            return item;
        } else if (id == R.string.filter_posterize) {
            item.setFlips(true, false);
            item.setMax(10, 9);
            return item;
        } else if (id == R.string.filter_swirl) {
            item.setFlips(true, true);
            item.setBounds(100, 50, 10, 1);
            return item;
        } else if (id == R.string.filter_bulge) {
            item.setFlips(true, true);
            item.setBounds(100, 25, 50, 25);
            return item;
        } else if (id == R.string.filter_pinch) {
            item.setFlips(true, true);
            item.setBounds(100, 25, 50, 25);
            return item;
        } else if (id == R.string.filter_sphere_refraction) {
            item.setFlips(true, true);
            item.setBounds(100, 25, 100, 71);
            return item;
        } else if (id == R.string.filter_glass_sphere_refraction) {
            item.setFlips(true, true);
            item.setBounds(100, 25, 100, 71);
            return item;
        } else if (id == R.string.filter_kuwahara) {
            item.setFlips(true, false);
            item.setMax(10, 3);
            return item;
        } else if (id == R.string.filter_cga) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_solarize) {
            item.setFlips(true, false);
            item.setMax(100, 50);
            return item;
        } else if (id == R.string.filter_b_w) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_haze) {
            item.setFlips(true, true);
            item.setBounds(300, 150, 300, 150);
            return item;
        } else if (id == R.string.filter_sharpen) {
            item.setFlips(true, false);
            item.setMax(400, 400);
            return item;
        } else if (id == R.string.filter_opacity) {
            item.setFlips(true, false);
            item.setMax(100, 100);
            return item;
        } else if (id == R.string.filter_gaussian_blur) {
            item.setFlips(true, false);
            item.setMax(100, 10);
            return item;
        } else if (id == R.string.filter_box_blur) {
            item.setFlips(true, false);
            item.setMax(100, 10);
            return item;
        } else if (id == R.string.filter_bilateral_blur) {
            item.setFlips(true, false);
            item.setMax(80, 80);
            return item;
        } else if (id == R.string.filter_sobel) {
            item.setFlips(true, false);
            item.setMax(30, 1);
            return item;
        } else if (id == R.string.filter_threshold_edge) {
            item.setFlips(true, true);
            item.setBounds(30, 1, 100, 90);
            return item;
        } else if (id == R.string.filter_laplacian) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_directional_sobel) {
            item.setFlips(false, false);
            return item;
        } else if (id == R.string.filter_rgb_dilation) {
            item.setFlips(true, false);
            item.setMax(3, 0);
            return item;
        } else if (id == R.string.filter_dilation) {
            item.setFlips(true, false);
            item.setMax(3, 0);
            return item;
        }

        // Reached by any id not listed above, which matches createFilter's default branch that
        // reads no params.
        item.setFlips(false, false);
        return item;
    }

    /**
     * Pairs each entry of the effects_label typed array with the entry at the same index of
     * effects_tag. The tags array must be at least as long, or tags[i] throws. A missing resource
     * id falls back to R.string.filter_none, and every item gets the same effect_none drawable as
     * its thumb.
     */
    public static List<FilterBean> getEffectItems() {
        List<FilterBean> items = new ArrayList<>();
        TypedArray thumbs = AppUtils.getApplication().getResources().obtainTypedArray(R.array.effects_label);
        String[] tags = AppUtils.getApplication().getResources()
                .getStringArray(com.ralbenex.photoeraser.R.array.effects_tag);
        for (int i = 0; i < thumbs.length(); i++) {
            items.add(createFilterItem(thumbs.getResourceId(i, R.string.filter_none),
                    com.ralbenex.photoeraser.R.drawable.effect_none, tags[i]));
        }
        // The TypedArray must be recycled once and not read afterwards, so this runs after the
        // loop.
        thumbs.recycle();
        return items;
    }

    /**
     * Reads titles from filter_title, lookup resources from filter_lookup and tags from
     * filter_tag, all by the same index, with R.string.filter_linear as the fallback title.
     */
    public static List<FilterBean> getFilterItems() {
        List<FilterBean> items = new ArrayList<>();
        TypedArray thumbs = AppUtils.getApplication().getResources().obtainTypedArray(R.array.filter_title);
        TypedArray thumb_subs = AppUtils.getApplication().getResources().obtainTypedArray(R.array.filter_lookup);

        String[] tags = AppUtils.getApplication().getResources()
                .getStringArray(com.ralbenex.photoeraser.R.array.filter_tag);
        for (int i = 0; i < thumbs.length(); i++) {
            // The first entry is added without setting a level or an enabled state.
            if (i == 0) {
                items.add(new FilterBean(thumbs.getResourceId(i, R.string.filter_linear), tags[i]));
            } else {
                {
                    FilterBean item = new FilterBean(thumbs.getResourceId(i, R.string.filter_linear), tags[i]);
                    // A missing lookup entry reads as 0, and the item is enabled only when a
                    // lookup id was found.
                    item.setLevel(thumb_subs.getResourceId(i, 0));
                    item.setEnabled(item.getLevel() != 0);
                    items.add(item);
                }
            }
        }
        // Both typed arrays are recycled only after the loop has finished reading them.
        thumbs.recycle();
        thumb_subs.recycle();

        return items;
    }
}
