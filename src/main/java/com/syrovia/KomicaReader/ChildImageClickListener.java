/*
 * Click handler bound to one Reply. A tap starts an ACTION_VIEW intent for reply.link from the
 * adapter's reader activity, and the system picks the app that opens the URL.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrovia.KomicaReader.thread.Reply;

/**
 * Opens the full image (link) of the reply whose thumbnail was tapped.
 */
class ChildImageClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final Reply reply;

    ChildImageClickListener(MenuListAdapter adapter, Reply reply) {
        this.adapter = adapter;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        adapter.reader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reply.link)));
    }
}
