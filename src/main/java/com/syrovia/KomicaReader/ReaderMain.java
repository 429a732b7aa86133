/*
 * Runs one reader screen. onCreate reads the preferences into fields, wires the toolbar buttons
 * and picks the URL to show: the intent's posturl, the last board, or a board chosen in a dialog.
 * load() then fetches it. onPageLoaded parses the HTML into a ThreadPage, drops replies in board
 * view when asked, records the reply form's captcha and refreshes the list. Pages queued with
 * loadPage are then fetched on PageLoaderThread by loadPages and appended. onActivityResult
 * reloads after Settings and closes this reader when a RESULT_FIRST_USER result comes back.
 */
package com.syrovia.KomicaReader;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrovia.KomicaReader.thread.Post;
import com.syrovia.KomicaReader.thread.ThreadPage;
import com.syrovia.KomicaReader2.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Shows one board page or thread: each Post a group row, its replies child rows.
 */
public class ReaderMain extends ExpandableListActivity {
    /**
     * Request code for the settings screen. onActivityResult tests the result code first, so a
     * RESULT_FIRST_USER reply closes this reader even when it comes from Settings.
     */
    static final int SETTINGS_REQUEST = 1;

    /**
     * Static, so every reader in the process shares these arrays. They stay null until filled, and
     * menuOf reads them before the stored preferences.
     */
    public static String[][] komicaMenu;
    public static String[][] camikoMenu;
    public static String[][] k2Menu;
    public static String[][] c2Menu;

    /**
     * onPageLoaded replaces this whole; loadPages only appends to its posts.
     */
    ThreadPage threadPage = new ThreadPage();
    DisplaySettings displaySettings;
    /**
     * Thumbnail size in pixels from the imagesize setting, from 0 to 240.
     */
    int iconSize;
    boolean flingEnabled;
    String postUrl;
    String baseUrl;
    String replyMode;
    /**
     * URLs added by loadPage and fetched by PageLoaderThread after the next page arrives; null
     * until the first loadPage call.
     */
    ArrayList loadedPages;
    boolean captchaShown;
    ImageView captchaImage;
    /**
     * Reply form inputs, which submitPost sends under the loaded form's field names.
     */
    String nameText;
    String emailText;
    String subjectText;
    String commentText;

    /**
     * Read once in onCreate. It also keys the stored menu, as in "K2menu".
     */
    String server;
    boolean noReply;
    boolean bottom;
    // Set by refresh(): pages are then fetched afresh instead of from HttpDiskCache.
    boolean cacheDisabled;
    /**
     * Absolute src of the first image in the page's first form, or null when there is none.
     */
    String captchaUrl;
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.reader);

        // Null when started from the launcher; the board is then chosen below.
        postUrl = getIntent().getStringExtra("posturl");
        // Any extra other than exactly "1", including none, means board view.
        replyMode = "1".equals(getIntent().getStringExtra("inreply")) ? "1" : "0";
        server = prefs.getString("server", "Komica");
        noReply = prefs.getBoolean("noReply", true);
        bottom = prefs.getBoolean("bottom", false);
        flingEnabled = prefs.getBoolean("fling", false);

        displaySettings = new DisplaySettings(this);
        try {
            // The cast drops the fraction: "14.5" gives 14.
            displaySettings.textSize = (int) Float.parseFloat(prefs.getString("font", "14"));
        } catch (NumberFormatException e) {
            // An empty or unreadable size keeps the default.
        }
        displaySettings.compact = prefs.getString("lr", "Left").equals("Left");
        // The thread's own text needs no link to itself.
        displaySettings.groupClickable = replyMode.equals("1");
        // Default keeps the layout's size; Small to Very Large grow by 60 pixels each.
        String[] imageSizes = { "Default", "Small", "Medium", "Large", "Very Large" };
        // indexOf gives the position in imageSizes, so Large is 3 * 60 = 180. A stored value not
        // in the list gives -1, which Math.max raises to 0.
        iconSize = Math.max(0, Arrays.asList(imageSizes).indexOf(prefs.getString("imagesize", "Default"))) * 60;
        // With readImage off, the image loader refuses network downloads.
        ImageLoader.getInstance().denyNetworkDownloads(!prefs.getBoolean("readImage", true));

        ((LinearLayout) findViewById(R.id.bar)).setGravity(prefs.getString("titlebar", "Right").equals("Left") ? Gravity.LEFT : Gravity.RIGHT);
        findViewById(R.id.prev).setOnClickListener(new PreviousPageClickListener(this));
        findViewById(R.id.next).setOnClickListener(new NextPageClickListener(this));
        findViewById(R.id.reply).setOnClickListener(new ReplyDialogClickListener(this));
        findViewById(R.id.refresh).setOnClickListener(new RefreshClickListener(this));
        findViewById(R.id.reload).setOnClickListener(new ReloadClickListener(this));
        findViewById(R.id.up).setOnClickListener(new ScrollToTopClickListener(this));
        findViewById(R.id.down).setOnClickListener(new ScrollToBottomClickListener(this));
        int upDown = prefs.getBoolean("updown", true) ? View.VISIBLE : View.GONE;
        findViewById(R.id.up).setVisibility(upDown);
        findViewById(R.id.down).setVisibility(upDown);
        // lessbt defaults to true, which hides reload unless the user turns it off.
        findViewById(R.id.reload).setVisibility(prefs.getBoolean("lessbt", true) ? View.GONE : View.VISIBLE);

        // Set before any load, so the later notifyDataSetChanged calls reach an adapter.
        setListAdapter(new MenuListAdapter(this));
        // ResponseCache.setDefault is process-wide. The newest reader's HttpDiskCache, built on
        // this activity, therefore serves every URLConnection, including the reads in loadPages.
        ResponseCache.setDefault(new HttpDiskCache(this, getCacheDir().getPath()));
        // Fed from dispatchTouchEvent rather than from one view, so a fling anywhere on the screen
        // reaches ReaderFlingListener.
        gestureDetector = new GestureDetector(this, new ReaderFlingListener(this));

        if (postUrl == null) {
            // Started from the launcher: the last board, unless it is gone or a K2 board on a
            // safe start; else the board list.
            String[][] menu = menuOf(server);
            // Index into menu[0], kept in this activity's private preferences; -1 when never
            // stored.
            int last = getPreferences(MODE_PRIVATE).getInt("lastpage", -1);
            // The bounds check covers a menu that shrank since the index was saved: with two
            // boards, a stored 5 falls through to the dialog.
            if (menu != null && last >= 0 && last < menu[0].length
                    && !(prefs.getBoolean("safeStart", false) && server.equals("K2"))) {
                postUrl = menu[0][last];
            } else {
                // Returning here leaves postUrl null and loads nothing until a board is picked.
                chooseBoard(menu);
                return;
            }
        }
        // baseUrl keeps the first page's URL, which refresh() reloads.
        baseUrl = postUrl;
        load(postUrl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's answer is ignored, so the event always goes on to the views and the list
        // can still scroll.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The server's menu as MenuDownloadHandler keeps it: [0] board URLs, [1] board names.
     */
    String[][] menuOf(String server) {
        // A server name matching none of the first three gets komicaMenu.
        String[][] menu = server.equals("Camiko") ? camikoMenu : server.equals("K2") ? k2Menu
                : server.equals("C2") ? c2Menu : komicaMenu;
        if (menu != null) {
            return menu;
        }
        // Used when the static array is empty: the JSON stored under the server name plus "menu".
        // The parsed result is not copied into the static field, so each call parses again.
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString(server + "menu", null);
        return json == null ? null : new Gson().fromJson(json, String[][].class);
    }

    void chooseBoard(String[][] menu) {
        // With no menu there is nothing to pick from, so the user is sent to Settings to download
        // one.
        if (menu == null) {
            Toast.makeText(this, "No menu list, reload it in Settings", Toast.LENGTH_LONG).show();
            openSettings();
            return;
        }
        // The dialog lists the names in menu[1]. PageChooserListener gets the whole menu, so a
        // tapped position can be matched to its URL in menu[0].
        new AlertDialog.Builder(this)
                .setTitle("Boards")
                .setItems(menu[1], new PageChooserListener(this, menu))
                .setNegativeButton("Cancel", new NoOpDialogClickListener(this))
                .show();
    }

    void openSettings() {
        startActivityForResult(new Intent(this, PreferenceDialog.class), SETTINGS_REQUEST);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the ones onOptionsItemSelected tests; any other id falls to
        // Settings.
        menu.add(Menu.NONE, 0, 0, "Boards");
        menu.add(Menu.NONE, 1, 1, "Pages");
        menu.add(Menu.NONE, 2, 2, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            chooseBoard(menuOf(server));
        } else if (item.getItemId() == 1) {
            // Shared by both listeners: ChoiceSelectionListener collects the ticked page numbers
            // and ReloadSelectedListener reads them when OK is pressed.
            ArrayList selected = new ArrayList();
            new AlertDialog.Builder(this)
                    .setTitle("Pages")
                    .setMultiChoiceItems(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }, null,
                            new ChoiceSelectionListener(this, selected))
                    .setPositiveButton("OK", new ReloadSelectedListener(this, selected))
                    .setNegativeButton("Cancel", new NoOpDialogClickListener(this))
                    .show();
        } else {
            openSettings();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each reader finishes with the same result, so the result passes back through every
        // earlier reader and each of them closes.
        if (resultCode == RESULT_FIRST_USER) {
            // A board was chosen in a later page: only the new board stays.
            setResult(RESULT_FIRST_USER);
            finish();
        } else if (requestCode == SETTINGS_REQUEST) {
            // Any other return from Settings, Back included, reloads so that the new preferences
            // take effect.
            new ReloadRunnable(this).run();
        }
    }

    void load(String url) {
        // Asynchronous: the page is delivered to PageLoadHandler, not returned here.
        KApplication.httpClient.get(url, new PageLoadHandler(this));
    }

    /**
     * page is the downloaded HTML and base is the URL Jsoup resolves relative links against. error
     * is non-null when the download failed.
     */
    void onPageLoaded(String page, String base, Throwable error) {
        Document doc = null;
        ThreadPage loaded = null;
        if (error == null) {
            doc = Jsoup.parse(page, base);
            loaded = ThreadPage.parse(doc);
        }
        if (loaded == null) {
            // On failure the previous threadPage and list stay as they were.
            Toast.makeText(this, error != null ? "Load failed" : "Unsupported page", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replies are trimmed before the swap, so the list doesn't show replies that are about to
        // be dropped.
        trimReplies(loaded);
        threadPage = loaded;
        // abs:src resolves the image path against base, which gives refreshCaptcha a full URL.
        Element captcha = doc.select("form").first().select("img").first();
        captchaUrl = captcha == null ? null : captcha.attr("abs:src");
        ((MenuListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
        // Queued extra pages are loaded off the UI thread. In that case loadPages does the scroll
        // to the bottom once all of them are in.
        if (loadedPages != null && !loadedPages.isEmpty()) {
            new PageLoaderThread(this, loadedPages).start();
        } else if (bottom) {
            getExpandableListView().post(new ScrollToBottomRunnable(this));
        }
    }

    void trimReplies(ThreadPage page) {
        // Only in board view with noReply set; a thread view keeps every reply.
        if (noReply && replyMode.equals("0")) {
            for (Object post : page.posts) {
                ((Post) post).replies.clear();
            }
        }
    }

    /**
     * Queues page number page of the board whose first page is base: page 0 is base itself,
     * page N is N.htm beside it.
     */
    void loadPage(String page, String base) throws IOException {
        if (loadedPages == null) {
            loadedPages = new ArrayList();
        }
        loadedPages.add(page.equals("0") ? base : new URL(new URL(base), page + ".htm").toString());
    }

    /**
     * Runs on PageLoaderThread: reads each page through URLConnection, so that HttpDiskCache
     * serves and stores it, and appends its posts.
     */
    void loadPages(String formUrl, List pages) {
        for (Object page : pages) {
            try {
                URLConnection conn = new URL((String) page).openConnection();
                InputStream in = conn.getInputStream();
                // A body still marked gzip is wrapped, so Jsoup reads text rather than compressed
                // bytes.
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                // A null charset lets Jsoup take the charset from the page or fall back to UTF-8,
                // and formUrl is the base for relative links. loaded is final so that the UI
                // runnable can capture it.
                final ThreadPage loaded = ThreadPage.parse(Jsoup.parse(in, null, formUrl));
                in.close();
                trimReplies(loaded);
                // The posts list and the adapter are touched only on the UI thread. Each page
                // appends in its own runnable, queued in loop order, so pages appear in the order
                // given.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        threadPage.posts.addAll(loaded.posts);
                        ((MenuListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // A failed page is logged and skipped, and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
        // Posted after every append has been queued, so the scroll runs after them.
        if (bottom) {
            getExpandableListView().post(new ScrollToBottomRunnable(this));
        }
    }

    void refresh() {
        // Set before load, so HttpDiskCache skips its stored pages for this reload and later
        // reads, while images are still served from it.
        cacheDisabled = true;
        load(baseUrl);
    }

    void submitPost() {
        RequestParams params = new RequestParams();
        params.put("resto", threadPage.restoId);
        params.put("mode", "regist");
        // Futaba forms take the fixed names name, email, sub and com; other boards use the field
        // names ThreadPage read from the form.
        params.put(threadPage.isFutaba ? "name" : threadPage.nameFieldName, nameText);
        params.put(threadPage.isFutaba ? "email" : threadPage.emailFieldName, emailText);
        params.put(threadPage.isFutaba ? "sub" : threadPage.subjectFieldName, subjectText);
        params.put(threadPage.isFutaba ? "com" : threadPage.commentFieldName, commentText);
        KApplication.httpClient.post(threadPage.formUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Reloads on success so that the new post shows.
                new ReloadRunnable(ReaderMain.this).run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // The fields are not cleared, so the entered text stays for another try.
                Toast.makeText(ReaderMain.this, "Post failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void refreshCaptcha() {
        // Futaba forms have no captcha image.
        if (captchaUrl != null) {
            // A new query each time, so that no cache hands back the old image.
            ImageLoader.getInstance().displayImage(captchaUrl + (captchaUrl.contains("?") ? "&" : "?") + System.currentTimeMillis(), captchaImage);
            captchaShown = true;
        }
    }
}
