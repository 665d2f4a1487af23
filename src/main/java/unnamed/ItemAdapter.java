/*
 * Contract for creating, binding and identifying header view holders by position, with NO_ID set
 * to -1.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemAdapter<T extends RecyclerView.ViewHolder> {
    long NO_ID = -1L;

    T createViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);

    long getHeaderId(int position);
}
