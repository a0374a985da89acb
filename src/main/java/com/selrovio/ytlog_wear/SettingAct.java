/*
 * Builds the settings screen in code: a version header, a display category with a page-order
 * entry, the Chizroid link options, options tied to premium and the Gold app, and a license key
 * entry present only without Gold. Each value is stored under the string key given to its
 * preference, and defaults apply while nothing is stored yet. Two dialogs are also built here: a
 * static multi-choice dialog for map modes whose checks live in a shared static array, and a
 * page-order editor filled from the stored order.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;

public class SettingAct extends PreferenceActivity {

    /**
     * Set in each onCreate from the display metrics; being static, readers see the value from the
     * last created settings screen, and 0 before any.
     */
    public static float density; //dp->px変換係数
    public static boolean debugEnabled = false;

    private static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwear SettingAct", msg);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugEnabled = ContextHelper.isDebugEnabled(this);

        logDebug("onCreate");

        density = ContextHelper.getDisplayMetrics(this).density;
        setPreferenceScreen(buildPreferenceScreen());
    }

    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen pref = getPreferenceManager().createPreferenceScreen(this);

        //バージョン
        PreferenceCategory cat10 = new PreferenceCategory(this);
        // The header reads as the version label followed by the version name, with a debug marker
        // appended in debug builds.
        cat10.setTitle(getString(R.string.ma_cat_version) + ContextHelper.getVersionName(getApplicationContext()) +
                (ContextHelper.isDebugEnabled(this) ? " (DEBUG BUILD)" : "")); //Debugビルドを明示
        pref.addPreference(cat10);

        PreferenceCategory catD = new PreferenceCategory(this);
        catD.setTitle(R.string.sa_cat_display);
        pref.addPreference(catD);

        Preference ppas = new Preference(this);
        ppas.setTitle(R.string.sa_pageorder_t);
        ppas.setSummary(R.string.sa_pageorder_s);
        // The listener is given this activity, through which the page-order dialog below can be
        // shown.
        ppas.setOnPreferenceClickListener(new PageOrderClickListener(this));
        catD.addPreference(ppas);

        //chizroid連携
        PreferenceCategory cat00 = new PreferenceCategory(this);
        cat00.setTitle(R.string.sa_chizroid);
        pref.addPreference(cat00);

        //自動表示し
        final String KeyAllPLC = "SW_PASG";
        CheckBoxPreference oChk16 = new CheckBoxPreference(this);
        oChk16.setKey(KeyAllPLC);
        oChk16.setTitle(R.string.swsa_autogps_t);
        oChk16.setSummary(R.string.swsa_autogps_s);
        // A default takes effect only while no value is stored under the key, so changing a
        // default here does not alter settings already saved.
        oChk16.setDefaultValue(true);
        cat00.addPreference(oChk16);

        //地図つかうbtn
        Preference oUsemap = new Preference(this);
        oUsemap.setTitle(R.string.swsa_usemap_t);
        oUsemap.setSummary(R.string.swsa_usemap_s);
        oUsemap.setOnPreferenceClickListener(new MapModePreferenceListener(this));
        cat00.addPreference(oUsemap);

        //縮尺スケールバー
        final String KeyShowScale = "SW_SSB";
        CheckBoxPreference oChk17 = new CheckBoxPreference(this);
        oChk17.setKey(KeyShowScale);
        oChk17.setDefaultValue(true);
        oChk17.setTitle(R.string.sa_mapview_showscalebar_t);
        oChk17.setSummary(R.string.sa_mapview_showscalebar_s);
        cat00.addPreference(oChk17);

        //拡大縮小ボタン
        final String KeyShowZoomBtn = "SW_SZB";
        CheckBoxPreference oChk15 = new CheckBoxPreference(this);
        oChk15.setKey(KeyShowZoomBtn);
        oChk15.setTitle(R.string.sa_wear_showzoombutton_t);
        oChk15.setSummary(R.string.sa_wear_showzoombutton_s);
        oChk15.setDefaultValue(true);
        cat00.addPreference(oChk15);

        //GPSボタン
        final String KeyShowGPSBtn = "SW_SGB";
        CheckBoxPreference oChk13 = new CheckBoxPreference(this);
        oChk13.setKey(KeyShowGPSBtn);
        oChk13.setTitle(R.string.sa_wear_showgpsbutton_t);
        oChk13.setSummary(R.string.sa_wear_showgpsbutton_s);
        oChk13.setDefaultValue(true);
        cat00.addPreference(oChk13);

        //GPS自動追尾
        final String KeyGTIS = "SW_GTIS";
        EditTextPreference oEd4 = new EditTextPreference(this);
        // Number input only limits the keyboard; EditTextPreference still stores the value as a
        // string, here defaulting to "5".
        oEd4.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        oEd4.setKey(KeyGTIS);
        oEd4.setDefaultValue("5");
        oEd4.setTitle(R.string.sa_wear_gpstrack_interval_t);
        oEd4.setSummary(R.string.sa_wear_gpstrack_interval_s);
        oEd4.setDialogTitle(R.string.sa_wear_gpstrack_interval_t);
        cat00.addPreference(oEd4);

        //自動消灯
        final String KeyMOT = "SW_MOT"; //MapOffTimer
        // Labels and stored values pair by index: "OFF" stores "0", the others store the number
        // they show, and the default "30" selects the second entry.
        final String KeyEravalues[] = {"15", "30", "60", "120", "OFF"};
        final String KeyE1 = "15";
        final String KeyE2 = "30";
        final String KeyE3 = "60";
        final String KeyE4 = "120";
        final String KeyE5 = "0";

        ListPreference oLP = new ListPreference(this);
        oLP.setKey(KeyMOT);
        oLP.setTitle(R.string.sa_wear_mapofftimer_t);
        oLP.setSummary(R.string.sa_wear_mapofftimer_s);
        oLP.setDialogTitle(R.string.sa_wear_mapofftimer_t);
        oLP.setEntries(KeyEravalues);
        oLP.setEntryValues(new String[]{KeyE1, KeyE2, KeyE3, KeyE4, KeyE5});
        oLP.setDefaultValue(KeyE2);
        cat00.addPreference(oLP);

        //YTLOG_G連携
        PreferenceCategory cat0 = new PreferenceCategory(this);
        cat0.setTitle(R.string.sa_ytlog_g);
        pref.addPreference(cat0);

        final boolean premium = AppFlags.isPremium(this);

        final String KeyRCAV = "SW_RCAV";
        CheckBoxPreference mfpChk32 = new CheckBoxPreference(this);
        mfpChk32.setKey(KeyRCAV);
        mfpChk32.setTitle(R.string.sa_wear_requirecountdown_t);
        mfpChk32.setSummary(R.string.sa_wear_requirecountdown_s);
        mfpChk32.setDefaultValue(true);
        // Visible to everyone but editable only when premium.
        mfpChk32.setEnabled(premium);
        cat0.addPreference(mfpChk32);

        //一時停止時間
        final String KeyPTMTime = "PTM";
        EditTextPreference editTextP2 = new EditTextPreference(this);
        editTextP2.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextP2.setKey(KeyPTMTime);
        editTextP2.setDefaultValue("30");
        editTextP2.setTitle(R.string.sa_pausetime_t);
        editTextP2.setSummary(R.string.sa_pausetime_s);
        editTextP2.setDialogTitle(R.string.sa_pausetime_t);
        // The pause time can be edited only when the Gold app is installed.
        editTextP2.setEnabled(AppFlags.isGoldInstalled(this));
        cat0.addPreference(editTextP2);

        //AllNotify依存バージョンのみ
        if (AppFlags.isGoldInstalled(this)) {
            //通知
            final String KeySLN = "SW_SLN";
            // Present only with Gold installed; changes to it pass through
            // AllNotifyChangeListener, which can accept or refuse them.
            CheckBoxPreference mfChk33 = new CheckBoxPreference(this);
            mfChk33.setKey(KeySLN);
            mfChk33.setTitle(R.string.sa_wear_allnotify_t);
            mfChk33.setSummary(R.string.sa_wear_allnotify_s);
            mfChk33.setDefaultValue(false);
            mfChk33.setOnPreferenceChangeListener(new AllNotifyChangeListener(this));
            cat0.addPreference(mfChk33);
        }

        // The complement of the block above, so exactly one of the notify option and the license
        // category appears.
        if (!AppFlags.isGoldInstalled(this)) {
            PreferenceCategory cat = new PreferenceCategory(this);
            cat.setTitle(R.string.sa_cat_license);
            pref.addPreference(cat);

            //ライセンス
            final boolean premium2 = AppFlags.isPremium(this);
            final String Key8 = "KLKPX";
            final EditTextPreference editText8 = new EditTextPreference(this);
            editText8.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            editText8.setKey(Key8);
            editText8.setDefaultValue("");
            editText8.setTitle(R.string.sa_licensekey_t);
            editText8.setSummary(premium2 ? R.string.sa_licensekey_s1 : R.string.sa_licensekey_s2);
            editText8.setDialogTitle(R.string.sa_licensekey_dt);
            editText8.setDialogMessage(R.string.sa_licensekey_dm);
            cat.addPreference(editText8);
            // Once premium, the key field stays visible with the premium summary but can no longer
            // be edited.
            editText8.setEnabled(!premium2);
        }

        return pref;
    }

    public static void showMapModeDialog(Activity activity) {
        final String[] maps = getMapModeNames(activity);

        // The array is reloaded from stored prefs on each opening and handed to the dialog, which
        // updates it in place as boxes are ticked; the listeners are built without it, so this
        // static field holds the current checks.
        mapModeChecked = MobilePrefs.getMapModeChecks(activity);

        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_map)
                .setTitle(R.string.swsa_usemap_t)
                .setMultiChoiceItems(maps,
                        mapModeChecked,
                        new MapModeOnClickListener())
                .setPositiveButton(R.string.dialog_ok,
                        new MapModeSaveListener(activity))
                .setNegativeButton(R.string.dialog_cancel,
                        null)
                .show();
    }

    /**
     * Entry i is the checked state of the i-th name from getMapModeNames.
     */
    static boolean[] mapModeChecked; //表示用

    public static String[] getMapModeNames(Context c) {
        // The order of these three names fixes which check index each map mode uses.
        return new String[]{
                c.getString(R.string.ma_mapmode_c),
                c.getString(R.string.ma_mapmode_y),
                c.getString(R.string.ma_mapmode_ex)
        };
    }

    //表示順序のpref
    final void showPageOrderDialog() {
        // Stored order is a list of page numbers counted from 1, e.g. [3, 1, 2, 4, 5, 6]; each
        // becomes its name through pageNames[npg - 1], so every number must lie in 1 to 6.
        List<Integer> pageOrderNow = MobilePrefs.getPageOrder(this);

        String pageNames[] = new String[]{getString(R.string.sa_pagename_1), getString(R.string.sa_pagename_2),
                getString(R.string.sa_pagename_3), getString(R.string.sa_pagename_4), getString(R.string.sa_pagename_5),
                getString(R.string.sa_pagename_6)};

        // Keyed by page number in list order, each value holding the page name and its current
        // index as a string, e.g. page 3 first gives 3 -> [name, "0"]; a repeated page number
        // keeps its first slot but takes the later index.
        LinkedHashMap<Integer, String[]> pageOrderMap = new LinkedHashMap<Integer, String[]>();
        for (int i = 0; i < pageOrderNow.size(); i++) {
            Integer npg = pageOrderNow.get(i);
            String[] r = new String[]{pageNames[npg - 1], String.valueOf(i)};
            pageOrderMap.put(npg, r);
        }

        PageOrderEditor.show(this,
                pageOrderMap,
                0,
                1,
                new PageOrderSaveListener(this));
    }

}
