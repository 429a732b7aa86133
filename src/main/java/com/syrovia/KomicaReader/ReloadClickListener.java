/*
 * Reloads the current page. It starts a new ReaderMain for reader.postUrl, keeps reply mode
 * through the inreply extra, and finishes this instance with no transition animation.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ReaderMain reader;

    ReloadClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(reader, ReaderMain.class);
        intent.putExtra("posturl", reader.postUrl);
        // Without this extra the new instance gets no inreply value.
        if (reader.replyMode.equals("1")) {
            intent.putExtra("inreply", "1");
        }
        reader.startActivityForResult(intent, 0);
        reader.overridePendingTransition(0, 0);
        reader.finish();
    }
}
