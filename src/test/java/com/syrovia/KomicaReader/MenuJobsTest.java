/*
 * Drives whole reader flows against the test sites of SiteTest. It covers downloading each
 * server's board menu from the settings screen, what a launcher start opens with and without a
 * stored menu, the safe-start rule for K2, closing the readers behind a board picked in a thread,
 * and settings that apply on return. Dialogs, toasts and started activities are checked through
 * Robolectric's shadows.
 */
package com.syrovia.KomicaReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuJobsTest extends SiteTest {
    /**
     * Same shape as the real menus: [0] URLs and [1] names, paired by position.
     */
    static final String[][] MENU = { { PIX, FUTA }, { "Pixmicat board", "Futaba board" } };

    /**
     * A launcher intent carries no posturl, so onCreate decides what to open.
     */
    static ReaderMain launch() throws InterruptedException {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ReaderMain.class));
    }

    /** Taps the settings row with this title, as the list view does, and returns its preference. */
    static Preference clickPreference(PreferenceDialog settings, String title) {
        // Searches the adapter by title, then calls the list's own click listener so the
        // preference runs its normal click handling.
        ListView list = settings.getListView();
        int i = 0;
        while (!title.equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()))) {
            i++;
        }
        list.getOnItemClickListener().onItemClick(list, null, i, i);
        return (Preference) list.getAdapter().getItem(i);
    }

    @Test
    public void reloadMenuListStoresEachServersBoards() throws Exception {
        String[][] servers = { { "Komica", "komica.org" }, { "Camiko", "camiko.org" },
                { "K2", "komica2.dreamhosters.com" }, { "C2", "ca2.camiko.org" } };
        // Each server stores its menu under its own key, with URLs on that server's host and the
        // same board names.
        for (String[] server : servers) {
            prefs().edit().putString("server", server[0]).commit();
            PreferenceDialog settings = Robolectric.buildActivity(PreferenceDialog.class).setup().get();
            Preference reload = clickPreference(settings, "Reload Menu List");
            // The download finishes in the background, so waitFor polls until the summary turns to
            // Success.
            waitFor(() -> "Success".equals(String.valueOf(reload.getSummary())));
            assertEquals("Success", reload.getSummary());
            String[][] stored = new Gson().fromJson(prefs().getString(server[0] + "menu", null), String[][].class);
            assertArrayEquals(new String[] { "http://" + server[1] + "/pix/index.htm", "http://" + server[1] + "/futa/index.htm" }, stored[0]);
            assertArrayEquals(MENU[1], stored[1]);
        }
        // The download also fills the static arrays that menuOf reads first.
        assertEquals("http://komica.org/pix/index.htm", ReaderMain.komicaMenu[0][0]);
        assertEquals("http://ca2.camiko.org/futa/index.htm", ReaderMain.c2Menu[0][1]);

        // The menu goes to the server it was asked for, even if the choice changes meanwhile.
        prefs().edit().putString("server", "Komica").commit();
        PreferenceDialog switched = Robolectric.buildActivity(PreferenceDialog.class).setup().get();
        Preference again = clickPreference(switched, "Reload Menu List");
        ((ListPreference) switched.findPreference("server")).setValue("K2");
        waitFor(() -> "Success".equals(String.valueOf(again.getSummary())));
        assertTrue(prefs().getString("K2menu", "").contains("komica2.dreamhosters.com"));
        assertEquals("http://komica2.dreamhosters.com/pix/index.htm", ReaderMain.k2Menu[0][0]);

        // With the sites stopped the download fails: the summary shows Error, and menus stored
        // earlier are kept.
        sites.stop();
        PreferenceDialog settings = Robolectric.buildActivity(PreferenceDialog.class).setup().get();
        Preference reload = clickPreference(settings, "Reload Menu List");
        waitFor(() -> "Error".equals(String.valueOf(reload.getSummary())));
        assertEquals("Error", reload.getSummary());
        assertTrue(prefs().getString("C2menu", "").contains("ca2.camiko.org"));
    }

    @Test
    public void startOpensTheBoardListThenTheLastBoard() throws Exception {
        prefs().edit().putString("Komicamenu", new Gson().toJson(MENU)).commit();
        // A Komica menu is stored but no lastpage, so the launch ends at the board dialog.
        ReaderMain first = launch();
        AlertDialog boards = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Futaba board", boards.getListView().getAdapter().getItem(1));
        shadowOf(boards).clickOnItem(1);
        // Choosing a board starts a new reader on its URL and finishes this one.
        assertEquals(FUTA, shadowOf(first).getNextStartedActivity().getStringExtra("posturl"));
        assertTrue(first.isFinishing());

        ReaderMain next = launch();
        // The choice was remembered as lastpage, so a new launch opens FUTA directly and the list
        // fills from that page.
        assertEquals(FUTA, next.postUrl);
        assertEquals(3, next.getExpandableListView().getCount());
    }

    @Test
    public void safeStartKeepsK2BoardFromOpeningByItself() throws Exception {
        prefs().edit().putString("server", "K2").putString("K2menu", new Gson().toJson(MENU)).putBoolean("safeStart", true).commit();
        Activity reader = Robolectric.buildActivity(ReaderMain.class).setup().get();
        // getPreferences(0) is the MODE_PRIVATE store named after ReaderMain, the one onCreate
        // reads lastpage from.
        reader.getPreferences(0).edit().putInt("lastpage", 0).commit();
        ReaderMain safe = launch();
        // With safeStart on and server K2, the saved board is not opened and the board dialog
        // shows instead.
        assertEquals(null, safe.postUrl);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        prefs().edit().putBoolean("safeStart", false).commit();
        // Without safeStart, the saved index 0 opens PIX.
        assertEquals(PIX, launch().postUrl);
    }

    @Test
    public void startWithoutMenuOpensSettings() throws Exception {
        ReaderMain reader = launch();
        // With no static or stored menu, the reader shows a toast and then the settings screen.
        assertEquals("No menu list, reload it in Settings", ShadowToast.getTextOfLatestToast());
        assertEquals(PreferenceDialog.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boardChosenInThreadClosesThePagesBehind() throws Exception {
        // Setting the static array directly means menuOf never reaches the preferences.
        ReaderMain.komicaMenu = MENU;
        ReaderMain board = open(PIX, false);
        // Tapping the first post's text in board view opens its thread.
        board.getExpandableListView().getChildAt(0).findViewById(com.syrovia.KomicaReader2.R.id.tv1).performClick();
        Intent threadIntent = shadowOf(board).getNextStartedActivity();
        ReaderMain thread = start(threadIntent);
        // Menu item 0 is Boards.
        shadowOf(thread).clickMenuItem(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(FUTA, shadowOf(thread).getNextStartedActivity().getStringExtra("posturl"));
        // 1 is RESULT_FIRST_USER, set by the thread reader when a board is chosen there.
        assertEquals(1, shadowOf(thread).getResultCode());

        shadowOf(board).receiveResult(threadIntent, 1, null);
        // The board reader gets the same result back and closes too.
        assertTrue(board.isFinishing());
    }

    @Test
    public void settingsOpenFromMenuShowSummariesAndApplyOnBack() throws Exception {
        ReaderMain reader = open(PIX, false);
        shadowOf(reader).clickMenuItem(2);
        Intent settingsIntent = shadowOf(reader).getNextStartedActivity();
        PreferenceDialog settings = Robolectric.buildActivity(PreferenceDialog.class, settingsIntent).setup().get();
        assertEquals("Komica", settings.findPreference("server").getSummary());
        assertEquals("Left", settings.findPreference("lr").getSummary());
        // As the list's dialog does when "Large" is chosen
        ((ListPreference) settings.findPreference("imagesize")).setValue("Large");
        assertEquals("Large", settings.findPreference("imagesize").getSummary());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // Back from Settings arrives as RESULT_CANCELED under SETTINGS_REQUEST, which reloads: the
        // reader finishes and a new one starts.
        shadowOf(reader).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertTrue(reader.isFinishing());
        // The new reader read Large, so its iconSize is 3 * 60 = 180.
        assertEquals(180, start(shadowOf(reader).getNextStartedActivity()).iconSize);
    }
}
