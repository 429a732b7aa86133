/*
 * Scrolls the list to its last row, like ScrollToBottomClickListener, as a Runnable that can be
 * posted to run later.
 */
package com.syrovia.KomicaReader;

class ScrollToBottomRunnable implements Runnable {
    final ReaderMain reader;

    ScrollToBottomRunnable(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.getExpandableListView().setSelection(reader.getExpandableListView().getCount()-1);
    }
}
