/*
 * Scrolls the list to its last row on click. getCount counts the rows in view, expanded children
 * included, so the last of those is selected.
 */
package com.syrovia.KomicaReader;

import android.view.View;

class ScrollToBottomClickListener implements View.OnClickListener {
    final ReaderMain reader;

    ScrollToBottomClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.getExpandableListView().setSelection(reader.getExpandableListView().getCount()-1);
    }
}
