/*
 * Performs the same reload as ReloadClickListener in a Runnable, so it can be posted to run later.
 * It restarts ReaderMain for postUrl, keeps reply mode and finishes the current instance without
 * animation.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;

class ReloadRunnable implements Runnable {
    final ReaderMain reader;

    ReloadRunnable(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        Intent intent = new Intent(reader, ReaderMain.class);
        intent.putExtra("posturl", reader.postUrl);
        if (reader.replyMode.equals("1")) {
            intent.putExtra("inreply", "1");
        }
        reader.startActivityForResult(intent, 0);
        reader.overridePendingTransition(0, 0);
        reader.finish();
    }
}
