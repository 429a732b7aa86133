/*
 * Turns horizontal swipes on a ReaderMain into page navigation when its flingEnabled flag is set.
 * A swipe replaces the current reader with a new one for the next or previous page URL, or closes
 * it in reply mode.
 */
package com.syrovia.KomicaReader;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.syrovia.KomicaReader2.R;

class ReaderFlingListener extends GestureDetector.SimpleOnGestureListener {
	final ReaderMain reader;

	ReaderFlingListener(ReaderMain context) {
		reader = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe counts only with vertical drift under 30 px, horizontal travel over 160 px and
		// horizontal speed over 200 px/s; e.g. from (400,100) to (200,110) at enough speed drifts
		// 10 and travels 200 leftwards, so it opens the next page.
		if (reader.flingEnabled) {
			// Horizontal swipe to the left: open the next page
			if (Math.abs(e1.getY() - e2.getY()) < 30
					&& e1.getX() - e2.getX() > 160
					&& Math.abs(velocityX) > 200) {

				if (reader.threadPage.nextPageUrl != null) {
					Intent intent = new Intent(reader, ReaderMain.class);
					intent.putExtra("posturl", reader.threadPage.nextPageUrl);
					reader.startActivityForResult(intent, 0);
					reader.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// The new reader starts first and this one then finishes, so back from the new
					// page skips the old one.
					reader.finish();
				} else {
					Toast.makeText(reader, "No next page", Toast.LENGTH_SHORT)
							.show();
				}

			// Horizontal swipe to the right: go back or open the previous page
			} else if (Math.abs(e1.getY() - e2.getY()) < 30
					&& e2.getX() - e1.getX() > 160
					&& Math.abs(velocityX) > 200) {
				// In reply mode ("1") swiping right goes back by closing the reader.
				if (reader.replyMode.equals("1")) {
					reader.finish();
					reader.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else if (reader.threadPage.prevPageUrl != null) {
					Intent intent = new Intent(reader, ReaderMain.class);
					intent.putExtra("posturl", reader.threadPage.prevPageUrl);
					reader.startActivityForResult(intent, 0);
					reader.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					reader.finish();
				} else {
					Toast.makeText(reader, "No previous page",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Returns true in every case, so the fling counts as handled even when disabled or
		// unmatched.
		return true;
	}
}
