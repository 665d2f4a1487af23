/*
 * Handles the privacy dialog's buttons: disagreeing only dismisses it, while agreeing notifies the
 * application instance, dismisses the dialog, records the acceptance in AccountCache and then runs
 * the pending action passed to the constructor.
 */
package unnamed;

import android.app.Dialog;

import com.ralbenex.telsatec.BaseApp;
import com.ralbenex.telsatec.dialog.PrivacyDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PrivacyDialogCallback implements PrivacyDialog.PrivacyDecisionListener {
    public final Function0<Unit> action;

    public PrivacyDialogCallback(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public void onDisagree(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onAgree(Dialog dialog) {
        BaseApp.Companion.getInstance().onAgreementAccepted();
        dialog.dismiss();
        new AccountCache().setAgreePrivacyPolicy(true);
        action.invoke();
    }
}
