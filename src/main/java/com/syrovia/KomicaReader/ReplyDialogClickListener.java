package com.syrovia.KomicaReader;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.syrovia.KomicaReader2.R;

/**
 * Builds and shows the reply form when clicked. It inflates the text-entry layout, gives its image
 * view to ReaderMain as captchaImage with a tap-to-refresh listener, and wires OK to
 * PostSubmitClickListener and Cancel to CancelClickListener.
 */
class ReplyDialogClickListener implements View.OnClickListener {
    final ReaderMain reader;

    ReplyDialogClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // captchaShown is cleared each time the form opens, before the new dialog exists.
        reader.captchaShown = false;
        final LayoutInflater inflater = LayoutInflater.from(reader);
        View dialogView = inflater.inflate(R.layout.alert_dialog_text_entry, null); /* inflate xml to view object */

        // captchaImage is replaced on every open, so ReaderMain works with the image view of the
        // latest dialog.
        reader.captchaImage = (ImageView)dialogView.findViewById(R.id.iv1);
        dialogView.findViewById(R.id.iv1).setOnClickListener(new CaptchaRefreshClickListener(this));

        new AlertDialog.Builder(reader)
                .setView(dialogView)
                .setPositiveButton("OK", new PostSubmitClickListener(this, dialogView))
                .setNegativeButton("Cancel", new CancelClickListener(this))
                .show();
    }
}
