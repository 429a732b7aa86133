/*
 * Calls ReaderMain.refresh when the attached view is clicked.
 */
package com.syrovia.KomicaReader;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final ReaderMain reader;

    RefreshClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.refresh();
    }
}
