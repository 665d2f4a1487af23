package unnamed;

/**
 * Settings of the pyramid synthesis (PyramidSynthesizer) as LocalColorEffect sets them: the patch
 * distance (colour mode), the patch size (strength, odd), the iterations per level (quality) and
 * whether the first search leaves out the marked area (option). The search, annealing and
 * convergence values are fixed.
 */
public class SynthesisSettings implements PatchParams {
    private DistanceMetric colorMode = ColorDifferenceMode.getDefault();
    private boolean optionEnabled = true;
    private byte strength = 11;
    private int quality = 15;
    private final Annealing annealing = new Annealing(1.0, 0.2, 0.5);

    public DistanceMetric getColorMode() {
        return colorMode;
    }

    public void setColorMode(DistanceMetric colorMode) {
        this.colorMode = colorMode;
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    public byte getStrength() {
        return strength;
    }

    public void setStrength(byte strength) {
        this.strength = strength;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public byte getPatchSize() {
        return strength;
    }

    public DistanceMetric getDistanceMetric() {
        return colorMode;
    }

    public int getIterationCount() {
        return quality;
    }

    public boolean isExcludeRegionFirst() {
        return optionEnabled;
    }

    public boolean isSkipLastLevel() {
        return false;
    }

    public SearchParams getSearchParams() {
        return new SearchParams(strength);
    }

    public double getConvergenceThreshold() {
        return 0.005;
    }

    public Annealing getAnnealing() {
        return annealing;
    }

    @Override
    public AudioTransform getTransform() {
        return AudioTransform.Companion.getDEFAULT();
    }

    @Override
    public double getOutlierThreshold() {
        return 0.0003;
    }

    /** The weight of the pixel rebuild: it starts at start and drops by step while above limit. */
    public static final class Annealing {
        private final double start;
        private final double step;
        private final double limit;

        public Annealing(double start, double step, double limit) {
            this.start = start;
            this.step = step;
            this.limit = limit;
        }

        public double getStart() {
            return start;
        }

        public double getStep() {
            return step;
        }

        public double getLimit() {
            return limit;
        }
    }
}
