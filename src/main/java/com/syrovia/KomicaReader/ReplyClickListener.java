/*
 * Opens a thread's reply page when its text in the list is tapped. It starts ReaderMain for the
 * post's replyUrl with inreply set to "1", logs the URL, and slides the page in from the left.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.view.View;

import com.syrovia.KomicaReader.thread.Post;
import com.syrovia.KomicaReader2.R;

class ReplyClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final Post thread;

    ReplyClickListener(MenuListAdapter adapter, Post thread) {
        this.adapter = adapter;
        this.thread = thread;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.adapter.reader, ReaderMain.class);

        intent.putExtra("posturl", thread.replyUrl);
        DebugLog.logDebug("posturl", thread.replyUrl);
        intent.putExtra("inreply", "1");

        // Unlike page navigation, this activity does not finish, so going back returns to it.
        this.adapter.reader.startActivityForResult(intent, 0);
        this.adapter.reader.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
