/*
 * Sums a CIEDE2000 colour difference over count pairs of pixel indices, reading L*, a*, b* triples
 * from two Lab arrays laid out like their pixel buffers. Each buffer's width, stride and component
 * count turn a linear pixel index into an array offset. A -1 index on either side adds a fixed 100
 * instead of a computed difference. The loop returns as soon as the running sum exceeds
 * maxDistance, so a result above the limit may be a partial sum.
 */
package unnamed;

import java.util.Objects;

public final class Ciede2000Metric extends DistanceMetric {
    @Override
    public double distance(@NonNull2 int[] indices1, @NonNull2 int[] indices2, double maxDistance, @NonNull2 double[] lab1, @NonNull2 double[] lab2, @NonNull2 PixelBuffer pixelBuffer, @NonNull2 PixelBuffer pixelBuffer2, int count) {
        double colorDifference;
        Objects.requireNonNull(indices1);
        Objects.requireNonNull(indices2);
        Objects.requireNonNull(lab1);
        Objects.requireNonNull(lab2);
        Objects.requireNonNull(pixelBuffer);
        Objects.requireNonNull(pixelBuffer2);
        int stride = pixelBuffer.getStride();
        int stride2 = pixelBuffer2.getStride();
        byte components = pixelBuffer.getComponents();
        byte components2 = pixelBuffer2.getComponents();
        int width = pixelBuffer.getWidth();
        int width2 = pixelBuffer2.getWidth();
        double total = 0.0d;
        // Only the first count entries of each index array are read, so both arrays need at least
        // count entries.
        for (int position = 0; position < count; position++) {
            int index1 = indices1[position];
            int index2 = indices2[position];
            // A -1 on either side means there is no pixel to compare, and it costs a flat 100 per
            // pair.
            if (index1 == -1 || index2 == -1) {
                colorDifference = 100.0d;
            } else {
                // Row times stride plus column times components. For example, with width 10,
                // stride 40 and 4 components, index 23 gives 2*40 + 3*4 = 92, and L*, a*, b* are
                // read from 92, 93 and 94.
                int offset1 = index1 / width * stride + index1 % width * components;
                int offset2 = index2 / width2 * stride2 + index2 % width2 * components2;
                double lightness1 = lab1[offset1];
                double aStar1 = lab1[offset1 + 1];
                double bStar1 = lab1[offset1 + 2];
                double lightness2 = lab2[offset2];
                double aStar2 = lab2[offset2 + 1];
                double bStar2 = lab2[offset2 + 2];
                double bStar1Squared = bStar1 * bStar1;
                double chroma1 = Math.sqrt(aStar1 * aStar1 + bStar1Squared);
                double bStar2Squared = bStar2 * bStar2;
                double meanChroma = (chroma1 + Math.sqrt(aStar2 * aStar2 + bStar2Squared)) * 0.5d;
                double meanChroma7 = meanChroma * meanChroma * meanChroma * meanChroma * meanChroma * meanChroma * meanChroma;
                // 6103515625 = 25^7
                double chromaFactor = 1.0d + (1.0d - Math.sqrt(meanChroma7 / (meanChroma7 + 6103515625.0d))) * 0.5d;
                double aPrime1 = chromaFactor * aStar1;
                double aPrime2 = chromaFactor * aStar2;
                double chromaPrime1 = Math.sqrt(aPrime1 * aPrime1 + bStar1Squared);
                double chromaPrime2 = Math.sqrt(aPrime2 * aPrime2 + bStar2Squared);
                // 57.29577951308232 is 180/π, so atan2 gives degrees. Adding 360 and taking % 360
                // maps them into [0, 360).
                double huePrime1 = (Math.atan2(bStar1, aPrime1) * 57.29577951308232d + 360.0d) % 360.0d;
                double huePrime2 = (Math.atan2(bStar2, aPrime2) * 57.29577951308232d + 360.0d) % 360.0d;
                double deltaLightness = lightness2 - lightness1;
                double deltaChroma = chromaPrime2 - chromaPrime1;
                double hueGap = Math.abs(huePrime1 - huePrime2);
                double chromaProduct = chromaPrime1 * chromaPrime2;
                double deltaHueAngle;
                // A zero chroma product means one colour has no hue, so the hue difference is 0.
                // Otherwise the shorter way round the circle is taken. For example, hues 350 and
                // 10 give a gap of 340, and 10 - 350 + 360 = 20.
                if (chromaProduct == 0.0d) {
                    deltaHueAngle = 0.0d;
                } else if (hueGap <= 180.0d) {
                    deltaHueAngle = huePrime2 - huePrime1;
                } else if (hueGap > 180.0d && huePrime2 <= huePrime1) {
                    deltaHueAngle = huePrime2 - huePrime1 + 360.0d;
                } else {
                    deltaHueAngle = huePrime2 - huePrime1 - 360.0d;
                }
                // 0.008726646259971648 is π/360, which halves the hue angle and converts it to
                // radians in one step.
                double deltaHue = Math.sqrt(chromaProduct) * 2.0d * Math.sin(deltaHueAngle * 0.008726646259971648d);
                double meanLightness = (lightness1 + lightness2) * 0.5d;
                double meanChromaPrime = (chromaPrime1 + chromaPrime2) * 0.5d;
                double meanHue;
                // With hues 350 and 10 the sum is 360, which is not below 360, so the mean is (360
                // - 360)/2 = 0 and not 180.
                if (chromaProduct == 0.0d) {
                    meanHue = 0.0d;
                } else if (hueGap <= 180.0d) {
                    meanHue = (huePrime1 + huePrime2) * 0.5d;
                } else if (hueGap > 180.0d && huePrime1 + huePrime2 < 360.0d) {
                    meanHue = (huePrime1 + huePrime2 + 360.0d) * 0.5d;
                } else {
                    meanHue = (huePrime1 + huePrime2 - 360.0d) * 0.5d;
                }
                double lightnessOffset = meanLightness - 50.0d;
                double lightnessOffsetSquared = lightnessOffset * lightnessOffset;
                double weightLightness = 1.0d + lightnessOffsetSquared * 0.015d / Math.sqrt(20.0d + lightnessOffsetSquared);
                // 0.017453292519943295 is π/180, the degree-to-radian factor used in each cosine
                // here.
                double weightHue = 1.0d + (1.0d - Math.cos((meanHue - 30.0d) * 0.017453292519943295d) * 0.17d
                        + Math.cos(meanHue * 2.0d * 0.017453292519943295d) * 0.24d
                        + Math.cos((3.0d * meanHue + 6.0d) * 0.017453292519943295d) * 0.32d
                        - Math.cos((4.0d * meanHue - 63.0d) * 0.017453292519943295d) * 0.2d) * meanChromaPrime * 0.015d;
                double meanChromaPrime7 = meanChromaPrime * meanChromaPrime * meanChromaPrime * meanChromaPrime * meanChromaPrime * meanChromaPrime * meanChromaPrime;
                double hueTerm = (meanHue - 275.0d) * 0.04d;
                // The rotation term peaks near a mean hue of 275 and fades as the mean chroma
                // falls, using the same 25^7 constant as the chroma factor.
                double rotation = -Math.sin(60.0d * Math.exp(-1.0d * hueTerm * hueTerm) * 0.017453292519943295d)
                        * (2.0d * Math.sqrt(meanChromaPrime7 / (meanChromaPrime7 + 6103515625.0d)));
                // The parametric weights for lightness, chroma and hue are all fixed at 1, so only
                // the weighting functions scale each difference.
                double scaledLightness = deltaLightness / (weightLightness * 1.0d);
                double scaledChroma = deltaChroma / ((1.0d + 0.045d * meanChromaPrime) * 1.0d);
                double scaledHue = deltaHue / (weightHue * 1.0d);
                colorDifference = Math.sqrt(scaledLightness * scaledLightness + scaledChroma * scaledChroma + scaledHue * scaledHue + rotation * scaledChroma * scaledHue);
            }
            total += colorDifference;
            // The loop stops early because any total above maxDistance is already enough for a
            // caller to reject the match.
            if (total > maxDistance) {
                return total;
            }
        }
        return total;
    }
}
