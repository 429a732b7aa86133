/*
 * Builds the settings screen in code and stores each choice under its key in the preference
 * manager's shared preferences. Each list preference's summary is kept showing its chosen label.
 * onCreate sets the screen and fills the first summaries for the server and alignment lists.
 * onResume and onPause add and remove the change listener, so later edits refresh summaries only
 * while the activity is in front. The static extractLinks turns a parsed jsoup page into parallel
 * arrays of link URLs and link texts.
 */
package com.syrovia.KomicaReader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;

import com.syrovia.KomicaReader2.R;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PreferenceDialog extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Groups preferences into three categories: main, large image and server. Each key names the
	 * stored value, and each default applies only while its key has no stored value.
	 */
	private PreferenceScreen buildPreferenceScreen() {
		String[] sEntries = { "Komica", "Camiko", "K2 (Debug only)",
				"C2 (Test only)" };
		// The list shows sEntries but stores the matching sEntryValues item, so choosing "K2
		// (Debug only)" saves "K2"; the two arrays must keep the same length and order.
		String[] sEntryValues = { "Komica", "Camiko", "K2", "C2" };
		// Here labels and stored values share one array, so the saved string equals the shown
		// label, e.g. "Left".
		String[] lrFormat = { "Top", "Left" };
		String[] picFormat = { "Default", "Small", "Medium", "Large",
				"Very Large" };
		String[] topFormat = { "Right", "Left" };
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle("Main Setting");
		ps.addPreference(pc);

		CheckBoxPreference cbp = new CheckBoxPreference(this);
		cbp.setKey("readImage");
		cbp.setDefaultValue(true);
		cbp.setTitle("Enable Image");
		cbp.setSummary("Tick to enable image");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("noReply");
		cbp.setDefaultValue(true);
		cbp.setTitle("No reply");
		cbp.setSummary("No reply in front page");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("safeStart");
		cbp.setDefaultValue(false);
		cbp.setTitle("Safe startup");
		cbp.setSummary("No K2 on startup");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("bottom");
		cbp.setDefaultValue(false);
		cbp.setTitle("Bottom after loaded");
		cbp.setSummary("Move to most bottom after all reply loaded");
		pc.addPreference(cbp);

		cbp = new CheckBoxPreference(this);
		cbp.setKey("fling");
		cbp.setDefaultValue(false);
		cbp.setTitle("Enable fling");
		cbp.setSummary("Fling to move back or forward pages");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("lessbt");
		cbp.setDefaultValue(true);
		cbp.setTitle("Less menu buttons");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("fullscreen");
		cbp.setDefaultValue(false);
		cbp.setTitle("Full screen mode");
		pc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("updown");
		cbp.setDefaultValue(true);
		cbp.setTitle("Visible Pg Up/Dn key");
		pc.addPreference(cbp);

		EditTextPreference etp = new EditTextPreference(this);
		etp.setDialogTitle("Font size");
		etp.setKey("font");
		// Sign false and decimal true accept digits and a decimal point but no minus sign; the
		// value is still saved as a String, hence the "14" default.
		etp.getEditText().setKeyListener(DigitsKeyListener.getInstance(false, true));
		etp.setTitle("Font size");
		etp.setDefaultValue("14");
		etp.setSummary("Set the font size");
		pc.addPreference(etp);

		ListPreference lpt = new ListPreference(this);
		lpt.setEntries(topFormat);
		lpt.setEntryValues(topFormat);
		lpt.setDialogTitle("Title bar style");
		lpt.setKey("titlebar");
		lpt.setTitle("Title bar style");
		lpt.setDefaultValue("Right");
		pc.addPreference(lpt);
		
		lpt = new ListPreference(this);
		lpt.setEntries(picFormat);
		lpt.setEntryValues(picFormat);
		lpt.setDialogTitle("Image size");
		lpt.setKey("imagesize");
		lpt.setTitle("Thumbnail image size");
		lpt.setSummary("Thumbnail image size in top alignment");
		lpt.setDefaultValue("Default");
		pc.addPreference(lpt);
		
		final ListPreference lp = new ListPreference(this);
		lp.setEntries(lrFormat);
		lp.setEntryValues(lrFormat);
		lp.setDialogTitle("Image alignment");
		lp.setKey("lr");
		lp.setTitle("Image alignment");
		lp.setDefaultValue("Left");
		pc.addPreference(lp);

		PreferenceCategory lpc = new PreferenceCategory(this);
		lpc.setTitle("Large Image Setting");
		ps.addPreference(lpc);

		cbp = new CheckBoxPreference(this);
		cbp.setKey("zoom");
		cbp.setDefaultValue(true);
		cbp.setTitle("Image zoom control");
		lpc.addPreference(cbp);

		cbp = new CheckBoxPreference(this);
		cbp.setKey("breset");
		cbp.setDefaultValue(false);
		cbp.setTitle("Reset image");
		cbp.setSummary("Reset image size when press back");
		lpc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("pctrl");
		cbp.setDefaultValue(true);
		cbp.setTitle("Image page control");
		lpc.addPreference(cbp);
		
		cbp = new CheckBoxPreference(this);
		cbp.setKey("autoresize");
		cbp.setDefaultValue(true);
		cbp.setTitle("Auto image resize");
		cbp.setSummary("Image load faster if disabled this");
		lpc.addPreference(cbp);
	

		PreferenceCategory spc = new PreferenceCategory(this);
		spc.setTitle("Server Setting");
		ps.addPreference(spc);

		Preference pref;
		final ListPreference lp2 = new ListPreference(this);
		lp2.setEntries(sEntries);
		lp2.setEntryValues(sEntryValues);
		lp2.setDialogTitle("Choose server");
		lp2.setKey("server");
		lp2.setTitle("Choose server");
		lp2.setDefaultValue("Komica");
		spc.addPreference(lp2);

		pref = new Preference(this);
		pref.setTitle("Reload Menu List");
		pref.setSummary("");
		// The reload entry stores nothing itself; its click handler is given this activity and the
		// server list.
		pref.setOnPreferenceClickListener(new MenuSourceClickListener(this, lp2));
		spc.addPreference(pref);

		return ps;
	}

    /**
     * Index i of the first returned array is a link's absolute URL and index i of the second is
     * that link's text; a document with no anchors gives two empty arrays.
     */
    public static String[][] extractLinks (Document doc) {
    	ArrayList<String> links = new ArrayList<String>();
    	ArrayList<String> texts = new ArrayList<String>();
    	
    	Elements media = doc.select("a");
 
    	// Only links without a target attribute are kept
    	for (Element src : media) {
    		// An empty target attribute also reads as length 0, so such links are kept.
    		if (src.attr("target").length() != 0) continue;
			// "abs:href" resolves against the document's base URI and yields an empty string when
			// there is no href or it cannot be resolved.
			links.add(src.attr("abs:href"));
			texts.add(src.text());
    	}
    	
    	return new String[][] { links.toArray(new String[links.size()]), texts.toArray(new String[texts.size()]) };
    }
	
	@Override
	public void onBackPressed() {
			finish();
			// Called after finish so the zoom animation applies to this activity closing.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The screen must be set before findPreference can locate "server" and "lr".
	    setPreferenceScreen(buildPreferenceScreen());
	    
	    final ListPreference server = (ListPreference) getPreferenceScreen().findPreference("server");
	    // The change listener fires only on later edits, so current labels are filled here;
	    // titlebar shows none and imagesize keeps its fixed text until changed. getEntry is null
	    // when the stored value matches no entry, which clears the summary.
	    server.setSummary(server.getEntry());
	    
	    final ListPreference alignment = (ListPreference) getPreferenceScreen().findPreference("lr");
	    alignment.setSummary(alignment.getEntry());
	}
	
    /**
     * Called when the activity is about to lose focus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the listener is removed whenever this screen leaves the front.
        getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called when the activity is gaining focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        // findPreference returns null for keys not on this screen and instanceof is false for
        // null, so such changes are ignored, as are checkbox and text changes.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            listPref.setSummary(listPref.getEntry());
        }
    }
}
