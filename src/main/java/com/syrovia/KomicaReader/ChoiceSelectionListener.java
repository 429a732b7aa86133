/*
 * Keeps a list of the checked positions of a multi-choice dialog up to date, storing each position
 * as its decimal string.
 */
package com.syrovia.KomicaReader;

import android.content.DialogInterface;

import java.util.ArrayList;

class ChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    final ReaderMain reader;
    final ArrayList selected;

    ChoiceSelectionListener(ReaderMain reader, ArrayList selected) {
        this.reader = reader;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Integer selectedPosition = which;
        if (isChecked) {
            selected.add(selectedPosition.toString());
        } else {
            // remove(Object) matches by equals, so the string "3" removes the entry added for
            // position 3; unchecking a position that is not in the list changes nothing.
            selected.remove(selectedPosition.toString());
        }

    }
}
