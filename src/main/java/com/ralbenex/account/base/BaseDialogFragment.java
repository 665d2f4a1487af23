package com.ralbenex.account.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // Removing first avoids the FragmentManager error for adding a fragment that is
            // already added.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            // Sets the private DialogFragment flags that the standard show() would set. Any
            // failure is logged, and the dialog then stays unshown.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);
            shown.setAccessible(true);
            shown.setBoolean(this, true);
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.w("BaseDialogFragment", "show failed for tag " + tag, e);
        }
    }
}
