/*
 * Scrolls the expandable list back to its first row, position 0, when the attached view is
 * clicked.
 */
package com.syrovia.KomicaReader;

import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {
    final ReaderMain reader;

    ScrollToTopClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.getExpandableListView().setSelection(0);
    }
}
