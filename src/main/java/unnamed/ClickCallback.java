package unnamed;

import android.view.View;

/**
 * Click listener a binding creates per view: forwards each click to its binding with the source
 * number it was made with, so one binding method serves several views.
 */
public final class ClickCallback implements View.OnClickListener {

  public interface Listener {
    void onDismissClick(int sourceId, View view);
  }

  public final Listener listener;
  public final int sourceId;

  public ClickCallback(Listener listener, int sourceId) {
    this.listener = listener;
    this.sourceId = sourceId;
  }

  @Override
  public void onClick(View view) {
    listener.onDismissClick(sourceId, view);
  }
}
