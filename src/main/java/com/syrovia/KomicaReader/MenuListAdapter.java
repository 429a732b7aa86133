/*
 * Feeds an ExpandableListView from reader.threadPage.posts: each Post is a group and its replies
 * are its children. Both kinds of row inflate a fresh layout on each call, fill in the text and
 * size, and load the thumbnail through the shared ImageLoader when the entry has a link. Group
 * rows are dark gray and show "[-]" or "[+]". Tapping their text opens the thread through
 * ReplyClickListener unless groupClickable is set. Tapping a thumbnail goes to
 * GroupImageClickListener or ChildImageClickListener. Counts and items are read from threadPage on
 * every call, so threadPage must be set before the list asks.
 */
package com.syrovia.KomicaReader;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrovia.KomicaReader.thread.Post;
import com.syrovia.KomicaReader.thread.Reply;
import com.syrovia.KomicaReader2.R;

public class MenuListAdapter extends BaseExpandableListAdapter {
    final ReaderMain reader;

    public MenuListAdapter(ReaderMain reader) {
        super();
        this.reader = reader;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition indexes posts, and childPosition indexes that Post's replies; the list
        // view keeps both within the counts below.
        return ((Post)this.reader.threadPage.posts.get(groupPosition)).replies.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are simply positions, which hasStableIds declares stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused, so every row is inflated anew: listitem when compact,
        // listitemtop otherwise. Both layouts must contain tv1 and iv1, and group rows also need
        // tvadd.
        LinearLayout ll;
        if (this.reader.displaySettings.compact) {
            ll = (LinearLayout)View.inflate(this.reader, R.layout.listitem, null);
        } else {
            ll = (LinearLayout)View.inflate(this.reader, R.layout.listitemtop, null);
        }
        Reply info = (Reply) getChild(groupPosition, childPosition);

        TextView tv1 = (TextView)ll.findViewById(R.id.tv1);
        tv1.setText(info.text);
        // textSize is unboxed here. setTextSize(float) reads it as scaled pixels, so the default
        // 14 means 14sp.
        tv1.setTextSize(this.reader.displaySettings.textSize.intValue());

        ImageView iv1 = (ImageView)ll.findViewById(R.id.iv1);
        // The thumbnail is shown only when link is non-null, and the image itself is loaded from
        // imageUrl.
        if (info.link != null) {
            iv1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info.imageUrl, iv1);

            // An iconSize of 0 keeps the size set in the layout. Otherwise both sides become
            // iconSize pixels, so 96 gives a 96 by 96 image; the compact and non-compact branches
            // set the same values.
            if (this.reader.iconSize != 0) {
                ViewGroup.LayoutParams iconSize;
                if (this.reader.displaySettings.compact) {
                    iconSize = iv1.getLayoutParams();
                    iconSize.height = reader.iconSize;
                    iconSize.width = reader.iconSize;
                    iv1.setLayoutParams(iconSize);
                } else {
                    iconSize = iv1.getLayoutParams();
                    iconSize.height = reader.iconSize;
                    iconSize.width = reader.iconSize;
                    iv1.setLayoutParams(iconSize);
                }
            }


            // The listener receives the Reply object itself, not its position.
            iv1.setOnClickListener(new ChildImageClickListener(this, info));
        } else {
            iv1.setVisibility(View.GONE);
        }
        return ll;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((Post)this.reader.threadPage.posts.get(groupPosition)).replies.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.reader.threadPage.posts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // An empty posts list gives no groups.
        return this.reader.threadPage.posts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout ll;
        if (this.reader.displaySettings.compact) {
            ll = (LinearLayout)View.inflate(this.reader, R.layout.listitem, null);
        } else {
            ll = (LinearLayout)View.inflate(this.reader, R.layout.listitemtop, null);
        }

        // Only group rows make tvadd visible; child rows leave it as their layout sets it.
        ll.findViewById(R.id.tvadd).setVisibility(View.VISIBLE);
        if (isExpanded) {
            ((TextView)ll.findViewById(R.id.tvadd)).setText("[-]");
        } else {
            ((TextView)ll.findViewById(R.id.tvadd)).setText("[+]");
        }

        ll.setBackgroundColor(Color.DKGRAY);
        Post group = (Post) this.getGroup(groupPosition);

        TextView tv1 = (TextView)ll.findViewById(R.id.tv1);
        tv1.setText(group.text);
        tv1.setTextSize(this.reader.displaySettings.textSize.intValue());

        // When groupClickable is true, no listener is attached to the text here.
        if (!this.reader.displaySettings.groupClickable) {
            tv1.setOnClickListener(new ReplyClickListener(this, group));
        }

        ImageView iv1 = (ImageView)ll.findViewById(R.id.iv1);

        if (group.link != null) {
            iv1.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(group.imageUrl, iv1);

            if (this.reader.iconSize != 0) {
                ViewGroup.LayoutParams iconSize;
                if (this.reader.displaySettings.compact) {
                    iconSize = iv1.getLayoutParams();
                    iconSize.height = reader.iconSize;
                    iconSize.width = reader.iconSize;
                    iv1.setLayoutParams(iconSize);
                } else {
                    iconSize = iv1.getLayoutParams();
                    iconSize.height = reader.iconSize;
                    iconSize.width = reader.iconSize;
                    iv1.setLayoutParams(iconSize);
                }
            }


            iv1.setOnClickListener(new GroupImageClickListener(this, group));
        } else {
            // ImageView.GONE is the same constant as View.GONE that the child rows use.
            iv1.setVisibility(ImageView.GONE);
        }
        return ll;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids, so this claims an item keeps its position across data changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
