/*
 * On the dialog's button, clears the loaded pages, reloads the base URL and then loads each
 * selected page against that base.
 */
package com.syrovia.KomicaReader;

import android.content.DialogInterface;

import java.io.IOException;
import java.util.ArrayList;

class ReloadSelectedListener implements DialogInterface.OnClickListener {
    final ReaderMain reader;
    final ArrayList items;

    ReloadSelectedListener(ReaderMain reader, ArrayList items) {
        this.reader = reader;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // loadedPages is cleared before load runs, so every page in items is loaded again rather
        // than taken from an earlier load.
        reader.loadedPages = null;
        reader.load(reader.baseUrl);
        for (int i = 0; i < items.size(); i++) {
            try {
                // An IOException for one page is printed, and the loop goes on with the next page.
                reader.loadPage((String) items.get(i), reader.baseUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
