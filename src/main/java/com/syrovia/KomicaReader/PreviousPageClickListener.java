/*
 * Goes back a step when a button is clicked. In replyMode "1" it just finishes this screen.
 * Otherwise it opens the board's previous page in a new ReaderMain and finishes this one.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syrovia.KomicaReader2.R;

class PreviousPageClickListener implements View.OnClickListener {
    final ReaderMain reader;

    PreviousPageClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (reader.replyMode.equals("1")) {
            reader.finish();
            // The right-slide transition is applied to the finish, so the screen slides out the
            // opposite way to a forward move.
            reader.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // Any replyMode other than "1" lands here, including values other than "0".
            if (reader.threadPage.prevPageUrl != null) {
                Intent intent = new Intent(reader, ReaderMain.class);
                intent.putExtra("posturl", reader.threadPage.prevPageUrl);
                reader.startActivityForResult(intent, 0);
                reader.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                reader.finish();
            } else {
                // A null prevPageUrl only shows a toast, and the screen stays.
                Toast.makeText(reader, "No previous page", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
