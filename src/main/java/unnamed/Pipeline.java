/*
 * Declares setup methods that take an ItemQueue and two snapshot types, plus start4 and release.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface Pipeline {
    void release();

    void setConfig(@NonNull ItemQueue itemQueue);

    void setListener2(@NonNull ReshapeAllParamSnapshot reshapeAllParamSnapshot);

    void setRenderer(@NonNull ReshapeParamSnapshot reshapeParamSnapshot);

    void start4();
}
