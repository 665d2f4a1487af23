package unnamed;

/** A view that shows progress as a value out of a maximum. */
public interface ProgressView {
    void setProgress(int progress);

    void setMax(int max);
}
