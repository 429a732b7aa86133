/*
 * Click handler bound to one Post, the group-row counterpart of ChildImageClickListener. A tap
 * starts an ACTION_VIEW intent for post.link from the adapter's reader activity, and the system
 * picks the app that opens the URL.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrovia.KomicaReader.thread.Post;

/**
 * Opens the full image (link) of the post whose thumbnail was tapped.
 */
class GroupImageClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final Post post;

    GroupImageClickListener(MenuListAdapter adapter, Post post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        adapter.reader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.link)));
    }
}
