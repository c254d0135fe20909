/*
 * Shows a confirmation dialog with send and don't-send buttons. It cannot be cancelled, so the
 * user must pick one. Each button reports the choice through notifyListener, with true as the
 * first argument for send and false for don't send; the second argument is false for both.
 */
package com.onegravity.k10.activity.message.compose;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.k10.coreui.regular.BaseDialogFragment;
import com.onegravity.k10.free.R;

public final class PublicKeyWarningDialog extends BaseDialogFragment {

    public static PublicKeyWarningDialog newInstance() {
        return new PublicKeyWarningDialog();
    }

    @Override
    protected final Dialog createDialog(final Context context, final Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.continue_without_public_key_dlg_title)
                .setMessage(R.string.continue_without_public_key_instructions_fmt)
                .setCancelable(false)
                .setPositiveButton(R.string.send_action,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Send was chosen.
                        notifyListener(true, false);

                    }
                } )
                .setNegativeButton(R.string.dont_send_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Don't send was chosen.
                        notifyListener(false, false);
                    }
                } )
                .create();

        return dialog;
    }

}
