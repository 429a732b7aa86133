/*
 * Drives ReaderMain end to end against the BoardSites server through the helpers of SiteTest. Each
 * test opens a board or thread URL and acts on real views: row taps, the prev, next, up, down,
 * refresh and reload buttons, menu dialogs and touch flings. It then checks the list, the intents
 * started and the toasts. Expected posts follow from the server's seed: each board has threads 19,
 * 16 and 13 on index.htm, 10, 7 and 4 on 1.htm and 1 on 2.htm, each followed by two replies
 * numbered right after it, and the next new post gets number 22. Preferences written in a test
 * hold for every reader opened after them in that test, so the order of edits and open calls
 * matters.
 */
package com.syrovia.KomicaReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.KomicaReader.thread.Post;
import com.syrovia.KomicaReader2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReaderJobsTest extends SiteTest {
    /**
     * Rows begin with "No.<number> <subject>", so tests compare prefixes of this text.
     */
    static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv1)).getText().toString();
    }

    /**
     * Clicks the options item with id menuItem and takes the latest dialog Robolectric saw; the
     * cast has no check, so the item must open an AlertDialog.
     */
    static AlertDialog dialogOf(ReaderMain reader, int menuItem) {
        shadowOf(reader).clickMenuItem(menuItem);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void loadMore(ReaderMain reader, Integer... pages) throws InterruptedException {
        AlertDialog dialog = dialogOf(reader, 1);
        ListView list = dialog.getListView();
        for (int page : pages) {
            // Page numbers double as child indexes of the dialog list, which holds only while the
            // list is unscrolled. Clicks are made in the order given, and the loadMore test shows
            // pages are appended in that order.
            list.performItemClick(list.getChildAt(page), page, page);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pixmicatBoardShowsPostsRepliesAndThumbnailsThatExpand() throws Exception {
        // Turns noReply off so board pages carry replies as children; by default it is on, as the
        // Futaba test shows.
        prefs().edit().putBoolean("noReply", false).commit();
        ReaderMain reader = open(PIX, false);
        ExpandableListView list = reader.getExpandableListView();
        // Groups start collapsed, so the three index threads 19, 16 and 13 give three rows.
        assertEquals(3, list.getCount());
        View first = row(reader, 0);
        assertTrue(text(first).startsWith("No.19 Thread 7"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv1).getVisibility());
        assertEquals("[+]", ((TextView) first.findViewById(R.id.tvadd)).getText());

        // Tapping a group expands it: thread 19 plus replies 20 and 21 make five rows and the
        // marker turns to [-]. A second tap collapses it back to three.
        list.performItemClick(first, 0, 0);
        idle();
        assertEquals(5, list.getCount());
        assertEquals("[-]", ((TextView) row(reader, 0).findViewById(R.id.tvadd)).getText());
        assertTrue(text(row(reader, 1)).startsWith("No.20 Re 7"));
        list.performItemClick(row(reader, 0), 0, 0);
        idle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void futabaBoardShowsPostsAndOpensThreadByItsText() throws Exception {
        ReaderMain reader = open(FUTA, false);
        assertEquals(3, reader.getExpandableListView().getCount());
        assertTrue(text(row(reader, 1)).startsWith("No.16 Thread 6"));
        // "No reply" is on by default: board pages show no replies
        assertEquals(0, reader.getExpandableListAdapter().getChildrenCount(0));

        // Tapping thread 19's text opens its thread page, res/19.htm, the URL form the Futaba
        // board serves.
        row(reader, 0).findViewById(R.id.tv1).performClick();
        Intent opened = shadowOf(reader).peekNextStartedActivity();
        assertEquals("http://komica.org/futa/res/19.htm", opened.getStringExtra("posturl"));
        // In the thread the opening post is the single group and its two replies are children,
        // even though noReply is still on; the group row is made clickable here.
        ReaderMain thread = follow(reader);
        assertEquals("1", thread.replyMode);
        assertEquals(1, thread.getExpandableListView().getCount());
        assertEquals(2, thread.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(thread.displaySettings.groupClickable);
    }

    @Test
    public void thumbnailsOpenTheirFullImages() throws Exception {
        // Opened with inReply, so the whole of thread 19 loads as one thread page.
        ReaderMain reader = open("http://komica.org/pix/pixmicat.php?res=19", true);
        row(reader, 0).findViewById(R.id.iv1).performClick();
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("http://komica.org/pix/src/19.png", image.getDataString());

        // Expanding shows reply 20, the only reply seeded with an image, so row 1 opens
        // src/20.png.
        reader.getExpandableListView().performItemClick(row(reader, 0), 0, 0);
        idle();
        row(reader, 1).findViewById(R.id.iv1).performClick();
        assertEquals("http://komica.org/pix/src/20.png", shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void nextAndPreviousButtonsPage() throws Exception {
        ReaderMain reader = open(PIX, false);
        // The index page has no previous page, so prev only toasts and starts nothing.
        reader.findViewById(R.id.prev).performClick();
        assertEquals("No previous page", ShadowToast.getTextOfLatestToast());

        // Paging finishes this reader and starts a new one for 1.htm, whose first thread is 10.
        reader.findViewById(R.id.next).performClick();
        assertTrue(reader.isFinishing());
        ReaderMain second = follow(reader);
        assertEquals("http://komica.org/pix/1.htm", second.postUrl);
        assertTrue(text(row(second, 0)).startsWith("No.10 Thread 4"));
        second.findViewById(R.id.prev).performClick();
        // From 1.htm the previous page is index.htm, the link the server writes for page 1, not
        // 0.htm.
        assertEquals("http://komica.org/pix/index.htm", shadowOf(second).getNextStartedActivity().getStringExtra("posturl"));

        // In a thread page prev goes back: the reader finishes and starts nothing.
        ReaderMain thread = open("http://komica.org/pix/pixmicat.php?res=19", true);
        thread.findViewById(R.id.prev).performClick();
        assertTrue(thread.isFinishing());
        assertNull(shadowOf(thread).getNextStartedActivity());
    }

    /**
     * Sends down, a midpoint move and up, 20 ms apart along y = 200: a quick horizontal swipe from
     * fromX to toX.
     */
    static void fling(ReaderMain reader, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void flingPagesOnlyWhenEnabled() throws Exception {
        ReaderMain reader = open(PIX, false);
        // Before the fling preference is set, a right-to-left swipe starts nothing.
        fling(reader, 300, 20);
        assertNull(shadowOf(reader).getNextStartedActivity());

        prefs().edit().putBoolean("fling", true).commit();
        reader = open("http://komica.org/pix/1.htm", false);
        // Right-to-left goes to the next page (2.htm) and left-to-right to the previous one
        // (index.htm). getNextStartedActivity removes each intent it returns, so the second check
        // sees only the second fling's.
        fling(reader, 300, 20);
        assertEquals("http://komica.org/pix/2.htm", shadowOf(reader).getNextStartedActivity().getStringExtra("posturl"));
        fling(reader, 20, 300);
        assertEquals("http://komica.org/pix/index.htm", shadowOf(reader).getNextStartedActivity().getStringExtra("posturl"));

        ReaderMain thread = open("http://komica.org/pix/pixmicat.php?res=19", true);
        // In a thread a left-to-right fling finishes it, as prev does.
        fling(thread, 20, 300);
        assertTrue(thread.isFinishing());
    }

    @Test
    public void upDownButtonsAndBottomAfterLoadedScroll() throws Exception {
        prefs().edit().putBoolean("noReply", false).commit();
        ReaderMain reader = open(PIX, false);
        ExpandableListView list = reader.getExpandableListView();
        // Expanding all three groups gives 3 + 3 × 2 = 9 rows. That is enough that down must
        // scroll: the last row shows and row 0 leaves the screen.
        for (int i = 0; i < 3; i++) {
            list.expandGroup(i);
        }
        idle();
        reader.findViewById(R.id.down).performClick();
        idle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        assertTrue(list.getFirstVisiblePosition() > 0);
        reader.findViewById(R.id.up).performClick();
        idle();
        assertEquals(0, list.getFirstVisiblePosition());

        prefs().edit().putBoolean("bottom", true).putString("lr", "Top").commit();
        ReaderMain bottom = open(PIX, false);
        // With bottom on, loading 1.htm and 2.htm adds 3 + 1 threads to the index page's 3. The 7
        // collapsed rows end scrolled so that row 6 is the last visible.
        loadMore(bottom, 1, 2);
        waitFor(() -> bottom.threadPage.posts.size() == 7 && bottom.getExpandableListView().getFirstVisiblePosition() > 0);
        assertEquals(6, bottom.getExpandableListView().getLastVisiblePosition());
    }

    @Test
    public void refreshShowsNewPostsInPlaceAndReloadRestarts() throws Exception {
        // lessbt off keeps the reload button on screen, as the settings test checks.
        prefs().edit().putBoolean("lessbt", false).commit();
        ReaderMain reader = open(PIX, false);
        // Another visitor starts a thread; without resto it becomes number 22 and leads the index
        // page.
        postToSite("http://komica.org/pix/pixmicat.php", "mode=regist&title=Fresh&body=News");
        // Refresh reloads in place: the reader keeps running and its cache is turned off.
        reader.findViewById(R.id.refresh).performClick();
        waitFor(() -> ((Post) reader.threadPage.posts.get(0)).text.contains("Fresh"));
        assertTrue(text(row(reader, 0)).contains("Fresh"));
        assertFalse(reader.isFinishing());
        assertTrue(reader.cacheDisabled);

        // Reload restarts instead: the reader finishes and a new one starts with the same posturl.
        reader.findViewById(R.id.reload).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(PIX, shadowOf(reader).getNextStartedActivity().getStringExtra("posturl"));
    }

    @Test
    public void loadMorePagesAppendsChosenPagesFromCacheWhenSiteIsGone() throws Exception {
        ReaderMain reader = open(PIX, false);
        // Pages 2 then 1 are appended after the index page's 3 posts: thread 1 lands at index 3
        // and threads 10, 7 and 4 from index 4, 7 in all.
        loadMore(reader, 2, 1);
        waitFor(() -> reader.threadPage.posts.size() == 7);
        assertEquals(7, reader.getExpandableListView().getCount());
        assertTrue(((Post) reader.threadPage.posts.get(3)).text.startsWith("No.1 Thread 1"));
        assertTrue(((Post) reader.threadPage.posts.get(4)).text.startsWith("No.10 Thread 4"));

        // The site is gone: the queued pages come from HttpDiskCache
        sites.stop();
        reader.threadPage.posts.clear();
        // run() is called directly, so the loader works on the test thread. The 4 posts match the
        // two appended pages, 1 from 2.htm plus 3 from 1.htm.
        new PageLoaderThread(reader, reader.loadedPages).run();
        waitFor(() -> reader.threadPage.posts.size() == 4);
        assertEquals(4, reader.threadPage.posts.size());
    }

    /**
     * Fills and sends the reply dialog, with checkBox1 as the sage choice, then waits until the
     * reader finishes, as it does after posting.
     */
    static void reply(ReaderMain reader, String subject, boolean sage) throws InterruptedException {
        reader.findViewById(R.id.reply).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name_edit)).setText("Tester");
        ((TextView) dialog.findViewById(R.id.title_edit)).setText(subject);
        ((TextView) dialog.findViewById(R.id.comment_edit)).setText("Hello");
        ((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(sage);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reader::isFinishing);
    }

    @Test
    public void replyInThreadWithAndWithoutSage() throws Exception {
        ReaderMain thread = open("http://komica.org/pix/pixmicat.php?res=13", true);
        // The dialog is first opened only to try the captcha: a tap marks it shown and its image
        // then loads. The dialog is dismissed before the real reply.
        thread.findViewById(R.id.reply).performClick();
        ImageView captcha = thread.captchaImage;
        captcha.performClick();
        assertTrue(thread.captchaShown);
        waitFor(() -> captcha.getDrawable() != null);
        assertNotNull(captcha.getDrawable());
        ShadowAlertDialog.getLatestDialog().dismiss();

        // A sage reply adds a third child to thread 13 but leaves 19 first on the board, and the
        // restart intent keeps inreply set to 1.
        reply(thread, "Sunk", true);
        Intent reload = shadowOf(thread).getNextStartedActivity();
        assertEquals("1", reload.getStringExtra("inreply"));
        ReaderMain after = start(reload);
        assertEquals(3, after.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("sage", sites.pixmicat.thread(13).replies.get(2).email);
        assertTrue(((Post) open(PIX, false).threadPage.posts.get(0)).text.startsWith("No.19"));

        // Without sage the reply bumps thread 13 to the front of the index page.
        reply(after, "Bumped", false);
        ReaderMain board = open(PIX, false);
        assertTrue(((Post) board.threadPage.posts.get(0)).text.startsWith("No.13"));
    }

    @Test
    public void startThreadFromFutabaBoard() throws Exception {
        ReaderMain board = open(FUTA, false);
        // A board page's form has no resto, so the post starts thread 22, which leads the reopened
        // board.
        reply(board, "Brand new", false);
        ReaderMain after = start(shadowOf(board).getNextStartedActivity());
        assertTrue(text(row(after, 0)).startsWith("No.22 Brand new"));
        assertEquals("Tester", sites.futaba.threads.get(0).name);
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        prefs().edit().putString("font", "20.7").putString("lr", "Top").putString("imagesize", "Small")
                .putBoolean("updown", false).putBoolean("lessbt", false).putBoolean("fullscreen", true)
                .putString("titlebar", "Left").putBoolean("readImage", false).commit();
        ReaderMain reader = open("http://komica.org/futa/2.htm", false);
        View first = row(reader, 0);
        // "20.7" is read as a fractional size that intValue truncates to 20.
        assertEquals(20, reader.displaySettings.textSize.intValue());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) first).getOrientation());
        assertEquals(60, first.findViewById(R.id.iv1).getLayoutParams().width);
        assertEquals(View.GONE, reader.findViewById(R.id.up).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reload).getVisibility());
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Gravity.LEFT, ((LinearLayout) reader.findViewById(R.id.bar)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // waitFor(() -> false) runs all 300 rounds, about 3 s of looper and real time, so with
        // readImage off the thumbnail had every chance to load and still stays empty.
        waitFor(() -> false);
        assertNull(((ImageView) row(reader, 0).findViewById(R.id.iv1)).getDrawable());

        // An empty font falls back to 14. readImage on lets the thumbnail of thread 1, the only
        // thread on 2.htm, load.
        prefs().edit().putString("font", "").putBoolean("readImage", true).commit();
        reader = open("http://komica.org/futa/2.htm", false);
        assertEquals(14, reader.displaySettings.textSize.intValue());
        // The lambda needs an effectively final variable, so reader is copied.
        ReaderMain shown = reader;
        waitFor(() -> ((ImageView) row(shown, 0).findViewById(R.id.iv1)).getDrawable() != null);
        assertNotNull(((ImageView) row(shown, 0).findViewById(R.id.iv1)).getDrawable());
    }

    @Test
    public void loadErrorAndUnreadablePageKeepTheList() throws Exception {
        ReaderMain reader = open(PIX, false);
        sites.stop();
        // With the server down, refresh fails with a toast and the three rows stay.
        reader.findViewById(R.id.refresh).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, reader.getExpandableListView().getCount());

        // A page of neither board markup, which ThreadPage.parse turns into null, is reported by a
        // toast and also leaves the list as it was.
        reader.onPageLoaded("<html><body><a href=\"x\">menu</a></body></html>", PIX, null);
        assertEquals("Unsupported page", ShadowToast.getTextOfLatestToast());
        assertEquals(3, reader.getExpandableListView().getCount());
    }
}
