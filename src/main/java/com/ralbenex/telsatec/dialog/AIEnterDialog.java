/*
 * Shows the dialog_ai_enter layout as a bottom sheet opened fully expanded. Tapping go finds a
 * MainFragment among the fragments of the parent fragment manager, runs its AI-enter action if one
 * is set, and then dismisses the sheet. Tapping close only dismisses. The MainFragment that is
 * found is cached in mainFragment for later taps.
 */
package com.ralbenex.telsatec.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.mainfragment.MainFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(
   parameters = 0
)
public final class AIEnterDialog extends BottomSheetDialogFragment {
   public static final int STABILITY_FLAGS = 8;
   @Nullable
   public MainFragment mainFragment;

   public static void onGoClick(AIEnterDialog dialog, View view) {
      // The dialog is dismissed whether or not a fragment or action was found.
      MainFragment fragment = dialog.findMainFragment();
      if (fragment != null) {
         Function0<Unit> action = fragment.getAiEnterAction();
         if (action != null) {
            action.invoke();
         }
      }
      dialog.dismiss();
   }

   public static void onCloseClick(AIEnterDialog dialog, View view) {
      dialog.dismiss();
   }

   /**
    * Scans the parent fragment manager's fragments only while nothing is cached. The loop does not
    * stop early, so with several MainFragment instances the last one in the list is kept. Returns
    * null when none exists, and the next call scans again.
    */
   public final MainFragment findMainFragment() {
      if (mainFragment == null) {
         List<Fragment> fragments = this.getParentFragmentManager().getFragments();
         Iterator<Fragment> iterator = fragments.iterator();

         while(iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment instanceof MainFragment) {
               mainFragment = (MainFragment)fragment;
            }
         }
      }

      return mainFragment;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must run in onCreate, before the dialog is built.
      this.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog);
   }

   @Override
   @Nullable
   public View onCreateView(@NonNull2 LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.dialog_ai_enter, container, false);
   }

   @Override
   public void onViewCreated(@NonNull2 View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ViewParent parent = view.getParent();
      BottomSheetBehavior behavior = BottomSheetBehavior.from((View)parent);
      // 3 is BottomSheetBehavior.STATE_EXPANDED. The behavior is taken from the view's parent, the
      // sheet container that wraps the inflated layout.
      behavior.setState(3);
      view.findViewById(R.id.ai_enter_go).setOnClickListener(clicked -> onGoClick(this, clicked));
      view.findViewById(R.id.iv_ai_enter_close).setOnClickListener(clicked -> onCloseClick(this, clicked));
   }
}
