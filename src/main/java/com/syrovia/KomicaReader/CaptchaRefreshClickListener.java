/*
 * Refreshes the captcha through ReaderMain.refreshCaptcha when the captcha image in the reply
 * dialog is tapped.
 */
package com.syrovia.KomicaReader;

import android.view.View;

class CaptchaRefreshClickListener implements View.OnClickListener {
    final ReplyDialogClickListener parent;

    CaptchaRefreshClickListener(ReplyDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.reader.refreshCaptcha();
    }
}
