package com.syrovia.KomicaReader;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty body, so pressing the button only closes the dialog.
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final ReaderMain reader;

    NoOpDialogClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
