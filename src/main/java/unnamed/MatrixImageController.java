/*
 * Draw controller for a BasePhotoFixLayer. It keeps the layer's image content, the renderer and
 * itself on one ObservableMatrix. setDrawMatrix and getDrawMatrix wrap a plain Matrix and push the
 * wrapper to both the renderer and the content. Size changes record the new view size and run the
 * base size update through the layer's runWithController. Invalidation redraws the bound
 * PhotoFixView.
 */
package unnamed;

import android.app.Application;
import android.graphics.Matrix;

import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding;
import com.ralbenex.newphotofix.ui.PhotoFixView;

import kotlin.Unit;

public final class MatrixImageController extends OrgDrawProxyView {
    private final BasePhotoFixLayer layer;

    @NonNull2
    public Matrix matrix;

    public MatrixImageController(BasePhotoFixLayer layer, Application app) {
        super(app);
        this.layer = layer;
        // The content's transform may be a plain Matrix at first; getDrawMatrix wraps it on first
        // read.
        this.matrix = layer.getImageFixContent().getTransform();
    }

    public static Unit updateDrawSize$lambda$2(MatrixImageController controller) {
        controller.superUpdateDrawSize();
        return Unit.INSTANCE;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.setViewWidth(w);
        this.setViewHeight(h);
        this.updateDrawSize();
    }

    @Override
    public void updateDrawSize() {
        this.layer.runWithController(this, () -> updateDrawSize$lambda$2(this));
    }

    @Override
    public void setDrawMatrix(@NonNull2 Matrix matrix) {
        // In debug builds a non-ObservableMatrix fails the precondition and is not applied; in
        // other builds it is wrapped below.
        if (AppFeatures.isDebugBuildCached() && !(matrix instanceof ObservableMatrix)) {
            Preconditions3.fail("Matrix must be MatrixWrapper");
            return;
        }

        ObservableMatrix wrapper = matrix instanceof ObservableMatrix ? (ObservableMatrix) matrix : null;
        if (wrapper == null) {
            wrapper = new ObservableMatrix(matrix);
        }

        this.matrix = wrapper;
        this.getRenderer().setMatrix(wrapper);
        this.layer.getImageFixContent().setTransform(wrapper);
    }

    @Override
    @NonNull2
    public Matrix getDrawMatrix() {
        // Wraps lazily and pushes the wrapper to the renderer and layer content, so later reads return that same
        // instance.
        Matrix current = this.matrix;
        if (current instanceof ObservableMatrix) {
            return current;
        }
        ObservableMatrix wrapper = new ObservableMatrix(current);
        this.matrix = wrapper;
        this.getRenderer().setMatrix(wrapper);
        this.layer.getImageFixContent().setTransform(wrapper);
        return wrapper;
    }

    @Override
    public void invalidateProxy() {
        FragmentNewImageFixBinding binding = this.layer.getBinding();
        if (binding != null) {
            PhotoFixView editView = binding.photoFixView;
            if (editView != null) {
                editView.invalidate();
            }
        }

    }

    /**
     * Lets the lambda reach the base updateDrawSize; calling this class's own override would loop
     * back through runWithController.
     */
    private void superUpdateDrawSize() {
        super.updateDrawSize();
    }
}
