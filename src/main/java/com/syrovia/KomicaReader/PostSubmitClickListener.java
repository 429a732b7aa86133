/*
 * Handles OK in the reply dialog: it copies the comment, email, name and subject fields from the
 * dialog view into ReaderMain and then calls submitPost.
 */
package com.syrovia.KomicaReader;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrovia.KomicaReader2.R;

class PostSubmitClickListener implements DialogInterface.OnClickListener {
    final ReplyDialogClickListener parent;
    final View view;

    PostSubmitClickListener(ReplyDialogClickListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        parent.reader.commentText = ((TextView) view.findViewById(R.id.comment_edit)).getText().toString();
        parent.reader.emailText = ((TextView) view.findViewById(R.id.email_edit)).getText().toString();
        parent.reader.nameText = ((TextView) view.findViewById(R.id.name_edit)).getText().toString();
        parent.reader.subjectText = ((TextView) view.findViewById(R.id.title_edit)).getText().toString();

        // A checked checkBox1 replaces whatever email was typed with "sage". This must follow the
        // email read above, or the typed value would overwrite it.
        if (((CheckBox) view.findViewById(R.id.checkBox1)).isChecked()) {
            parent.reader.emailText = "sage";
        }
        // submitPost runs only after all four fields have been stored on the reader.
        parent.reader.submitPost();
    }
}
