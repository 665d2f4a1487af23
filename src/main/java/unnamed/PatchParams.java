package unnamed;

/**
 * What the pixel rebuild of the pyramid synthesis needs: the patch size, the transform that blends
 * the weighted samples, and the error above which a rebuilt pixel counts as an outlier.
 */
public interface PatchParams {
    byte getPatchSize();

    AudioTransform getTransform();

    double getOutlierThreshold();
}
