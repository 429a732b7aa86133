package com.syrovia.KomicaReader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class PageChooserListener implements DialogInterface.OnClickListener {
    final ReaderMain reader;
    final String[][] pages;

    PageChooserListener(ReaderMain reader, String[][] pages) {
        this.reader = reader;
        this.pages = pages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remembers the chosen index as lastpage. pages[0] holds the URLs. The new page opens
        // without animation, and this activity finishes with RESULT_FIRST_USER.
        SharedPreferences.Editor editor = reader.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("lastpage", which);
        Intent intent = new Intent(reader, ReaderMain.class);
        intent.putExtra("posturl", pages[0][which]);
        editor.commit();

        reader.startActivityForResult(intent, 0);
        reader.overridePendingTransition(0, 0);
        reader.setResult(Activity.RESULT_FIRST_USER);
        reader.finish();
    }
}
