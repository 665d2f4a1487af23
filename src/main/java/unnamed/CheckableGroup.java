package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps at most one tracked checked button among its CompoundButtons. It is installed as each
 * button's touch and check listener.
 */
@StabilityInferred(parameters = 0)
public final class CheckableGroup
        implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The group identifier, passed to the selection listener.
     */
    public final int  groupId;
    /**
     * The complete list of the CompoundButtons contained into this CheckableGroup.
     */
    @NonNull2
    public final ArrayList<CompoundButton> buttons;
    /**
     * The last checked CompoundButton.
     */
    @Nullable
    public       CompoundButton            checkedButton;
    /**
     * Check state applied to the next added button. Starts as true.
     */
    public       boolean                   desiredChecked;
    @Nullable
    public       OnSelectionChangedListener selectionListener;
    @Nullable
    public       View.OnTouchListener       touchListener;

    /**
     * Public constructor.
     *
     * @param group_id The ID used to reference this group.
     */
    public CheckableGroup(int group_id) {
        groupId = group_id;
        // Initial capacity of 2
        buttons = new ArrayList<CompoundButton>(2);
        desiredChecked = true;
    }


    /**
     * Adds the given {@link CompoundButton} to this {@link CheckableGroup}.
     *
     * @param btn A {@link CompoundButton} to be added.
     */
    public final void addButton(@NonNull2 CompoundButton btn) {
        // Resets interaction with this button
        btn.setOnTouchListener(null);
        // Listeners are cleared before setChecked below, so state set while adding never calls
        // this group's onCheckedChanged.
        btn.setOnCheckedChangeListener(null);
        // The first button keeps its state; the second one gets the opposite state of the
        // first, and any further button is unchecked.
        if (buttons.size() == 0) {
            desiredChecked = !btn.isChecked();
        } else {
            // The opposite state is taken from the first button's current state. For example,
            // first checked gives second unchecked, and first unchecked gives second checked. The
            // third button and later always start unchecked.
            if (buttons.size() == 1) {
                desiredChecked = !buttons.get(0).isChecked();
            }
            btn.setChecked(desiredChecked);
            desiredChecked = false;
        }
        // Remember the button if it is checked.
        if (btn.isChecked()) {
            // checkedButton is set directly here because no check listener runs during addButton.
            checkedButton = btn;
        }
        // Sets appropriate interaction with this new checkable button
        btn.setOnTouchListener(this);
        btn.setOnCheckedChangeListener(this);
        // Now we can add this Compound Button to our list.
        buttons.add(btn);
    }

    /**
     * Adds the given {@link CompoundButton}s to this {@link
     * CheckableGroup}.
     *
     * @param btns The {@link CompoundButton}s to be added.
     */
    public final void addButtons(@NonNull2 CompoundButton... btns) {
        for (CompoundButton btn : btns) {
            addButton(btn);
        }
    }

    /**
     * Removes and reset all the buttons of this group.
     */
    public final void clearButtons() {
        // Only listeners and the list are reset. checkedButton and desiredChecked keep their
        // values.
        for (CompoundButton btn : buttons) {
            // Resets interaction with this button
            btn.setOnTouchListener(null);
            btn.setOnCheckedChangeListener(null);
        }
        buttons.clear();
    }

    /**
     * Gets the current checked button in this group.
     *
     * @return A CompoundButton.
     */
    @Nullable
    public final CompoundButton getCheckedButton() {
        return checkedButton;
    }

    /**
     * Gets the current selection listener for this group.
     *
     * @return An OnSelectionChangedListener.
     */
    @Nullable
    public final OnSelectionChangedListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * Gets the current external touch listener for this group.
     *
     * @return An OnTouchListener.
     */
    @Nullable
    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Removes the given {@link CompoundButton} from this group.
     *
     * @param btn The {@link CompoundButton} to remove.
     */
    public final void removeButton(@NonNull2 CompoundButton btn) {
        // Resets interaction with this button
        btn.setOnTouchListener(null);
        btn.setOnCheckedChangeListener(null);
        // desiredChecked is reused here to mean "the removed button was checked".
        desiredChecked = btn.isChecked();
        buttons.remove(btn);
        // With two or more left, the first is checked. Its listener is still set, so
        // onCheckedChanged runs while checkedButton is still the removed button. With exactly one
        // left, checkedButton becomes null and the remaining button is left as it is.
        if (desiredChecked && buttons.size() > 1) {
            buttons.get(0).setChecked(true);
            checkedButton = buttons.get(0);
            desiredChecked = false;
        } else if (desiredChecked) {
            checkedButton = null;
        }
    }

    /**
     * Checks every button of this group with the given id that is not checked yet.
     *
     * @param id The id of the button to check.
     */

    public final void checkById(@IdRes int id) {
        // Every button with this id is checked in turn. Each check unchecks the previous one
        // through onCheckedChanged, so with duplicate ids the last match stays checked.
        for (CompoundButton btn : buttons) {
            if (id == btn.getId()) {
                if (!btn.isChecked()) {
                    btn.setChecked(true);
                }
            }
        }
    }

    public final void checkButton(@NonNull2 CompoundButton btn) {
        checkById(btn.getId());
    }

    /**
     * Sets the selection listener for this group, replacing the current one. A
     * <code>null</code> listener removes it.
     *
     * @param listener A selection listener that will be called when the selection changes.
     */
    public final void setSelectionListener(@Nullable OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    /**
     * Sets the touch listener for this group, replacing the current one. A
     * <code>null</code> listener removes it.
     *
     * @param listener An optional listener for the {@link MotionEvent}s.
     */
    public final void setTouchListener(@Nullable View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void onCheckedChanged(@NonNull2 CompoundButton buttonView, boolean isChecked) {
        // Unchecks, including the one made just below, are ignored, which stops the nested call
        // from recursing.
        if (isChecked) {
            if (checkedButton != null) {
                // Unchecks the previously checked button
                checkedButton.setChecked(false);
                if (selectionListener != null) {
                    // The listener is called only when a previous button existed, so the first
                    // selection in a group is not reported. It receives the new button and then
                    // the one just unchecked.
                    selectionListener.onSelectionChanged(groupId, buttonView, checkedButton);
                }
            }
            checkedButton = buttonView;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull2 View v, @NonNull2 MotionEvent event) {
        // The external listener gets the event first. If it consumes the event, the button's own
        // handling is bypassed.
        if (null != touchListener) {
            boolean consumed = touchListener.onTouch(v, event);
            if (consumed) {
                return true;
            }
        }
        if (v instanceof CompoundButton) {
            // Consuming touches on an already checked button keeps a tap from unchecking it.
            // Unchecked buttons fall through to normal click handling.
            return ((CompoundButton) v).isChecked();
        }
        return false;
    }

    /**
     * Listener notified when the checked button of the group changes.
     */
    public interface OnSelectionChangedListener {
        /**
         * Invoked when the selection does change, that is when the active button do change.
         *
         * @param groupId     The context group identifier.
         * @param checkedBtn  The newly checked button.
         * @param uncheckeBtn The unchecked button.
         */
        void onSelectionChanged(int groupId, @NonNull2 CompoundButton checkedBtn, @NonNull2 CompoundButton uncheckeBtn);
    }

}
