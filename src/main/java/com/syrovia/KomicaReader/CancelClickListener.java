/*
 * Handles the Cancel button of the reply dialog that ReplyDialogClickListener builds; the body is
 * empty, so the button only closes the dialog.
 */
package com.syrovia.KomicaReader;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ReplyDialogClickListener parent;

    CancelClickListener(ReplyDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
