/*
 * Moves to the board's next page when a button is clicked.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syrovia.KomicaReader2.R;

class NextPageClickListener implements View.OnClickListener {
    final ReaderMain reader;
    NextPageClickListener(ReaderMain reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Only replyMode "0" acts; any other value, such as "1", ignores the click.
        if (reader.replyMode.equals("0")) {
            if (reader.threadPage.nextPageUrl != null) {
                Intent intent = new Intent(reader, ReaderMain.class);
                intent.putExtra("posturl", reader.threadPage.nextPageUrl);
                // The next page opens as a new ReaderMain sliding in from the left, and this
                // instance finishes so it is no longer on the back stack.
                reader.startActivityForResult(intent, 0);
                reader.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                reader.finish();
            } else {
                // A null nextPageUrl only shows a toast.
                Toast.makeText(reader, "No next page", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
