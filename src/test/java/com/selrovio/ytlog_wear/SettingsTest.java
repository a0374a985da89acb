/*
 * Opens the phone's settings activity under Robolectric and checks what its preferences and
 * dialogs save. screen builds a fresh activity each time, so the screen reflects the install and
 * premium state set just before it. titled finds preferences by their shown title where a key is
 * not used. Saved values are read back through MobilePrefs, and values meant for the watch through
 * WatchPrefs and Probe.
 */
package com.selrovio.ytlog_wear;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;

/**
 * The phone's settings screen, its dialogs and what reaches the watch from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = Hosts.app();

    @After
    public void tearDown() {
        Hosts.finish();
    }

    private static PreferenceScreen screen() {
        return Robolectric.buildActivity(SettingAct.class).setup().get().getPreferenceScreen();
    }

    /**
     * Searches depth first through nested groups and returns the first preference whose title
     * equals the given one, or null if none does.
     */
    private static Preference titled(PreferenceGroup group, CharSequence title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(p.getTitle())) return p;
            if (p instanceof PreferenceGroup && titled((PreferenceGroup) p, title) != null) return titled((PreferenceGroup) p, title);
        }
        return null;
    }

    @Test
    public void licenseAndAllNotifyFollowYtlogGoldAndPremium() {
        Hosts.install(false, true);
        PreferenceScreen free = screen();
        // KLKPX is present only without premium and SW_SLN only with it; SW_RCAV and PTM are shown
        // disabled when free.
        assertNotNull(free.findPreference("KLKPX"));
        assertNull(free.findPreference("SW_SLN"));
        assertFalse(free.findPreference("SW_RCAV").isEnabled());
        assertFalse(free.findPreference("PTM").isEnabled());

        Hosts.install(true, false);
        Hosts.becomePremium();
        PreferenceScreen premium = screen();
        assertNull(premium.findPreference("KLKPX"));
        assertNotNull(premium.findPreference("SW_SLN"));
        assertTrue(premium.findPreference("SW_RCAV").isEnabled());
        assertTrue(premium.findPreference("PTM").isEnabled());
    }

    @Test
    public void eachPreferenceSavesWhatThePhoneReads() {
        Hosts.install(true, true);
        Hosts.becomePremium();
        PreferenceScreen ps = screen();
        // Each checkbox is clicked once, so the asserts below expect every one of them to have
        // started ticked.
        for (String key : new String[]{"SW_PASG", "SW_SSB", "SW_SZB", "SW_SGB", "SW_RCAV"}) {
            ((CheckBoxPreference) ps.findPreference(key)).performClick(ps);
        }
        ((EditTextPreference) ps.findPreference("SW_GTIS")).setText("9");
        ((EditTextPreference) ps.findPreference("PTM")).setText("45");
        ((ListPreference) ps.findPreference("SW_MOT")).setValue("60");

        assertFalse(MobilePrefs.isAutoGpsOnOpen(app));
        assertFalse(MobilePrefs.isScaleBarShown(app));
        assertFalse(MobilePrefs.isZoomButtonShown(app));
        assertFalse(MobilePrefs.isGpsButtonShown(app));
        assertFalse(MobilePrefs.isCountdownRequired(app));
        // SW_GTIS is read back as the number 9 and SW_MOT as 60, while PTM comes back as the
        // string "45".
        assertEquals(9, MobilePrefs.getGpsWaitSec(app));
        assertEquals("45", MobilePrefs.getPauseMinutes(app));
        assertEquals(60, MobilePrefs.getMapOffSeconds(app));
    }

    @Test
    public void allNotifySendsTheGeneralSettingsToTheWatch() {
        Hosts.install(true, true);
        Hosts.becomePremium();
        PreferenceScreen ps = screen();

        ((CheckBoxPreference) ps.findPreference("SW_SLN")).performClick(ps);

        assertTrue(MobilePrefs.isAllNotifyOn(app));
        Hosts.await(() -> WatchPrefs.isAllNotifyOn(app));
        // The general settings go out on p112 as the page order, a colon, then 1 with all-notify
        // on; the watch's own pref follows too.
        assertEquals(asList("1,2,3,4,5,6:1"), Probe.on("p112"));
    }

    @Test
    public void mapModeDialogSavesItsTicksOnOkOnly() {
        Hosts.install(true, true);
        PreferenceScreen ps = screen();
        Preference maps = titled(ps, app.getString(R.string.swsa_usemap_t));

        maps.performClick(ps);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Hosts.settle();
        // Item 1 ends unticked and 0 and 2 stay ticked, so all three started ticked; Hosts.settle
        // lets the dialog show before the click.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.settle();
        assertEquals(new HashSet<>(asList(0, 2)), MobilePrefs.getModeSet(app));

        maps.performClick(ps);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Hosts.settle();
        // The reopened dialog shows the saved ticks; toggling item 0 and pressing the negative
        // button leaves the saved set at 0 and 2.
        assertFalse(dialog.getListView().isItemChecked(1));
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hosts.settle();
        assertEquals(new HashSet<>(asList(0, 2)), MobilePrefs.getModeSet(app));
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds an event with down and event times of 0 and recycles it once the view has handled
        // it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pageOrderEditorSavesTheDraggedOrderWhichThePhoneReports() {
        Hosts.install(true, true);
        PreferenceScreen ps = screen();
        titled(ps, app.getString(R.string.sa_pageorder_t)).performClick(ps);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Hosts.settle();
        DragListView list = (DragListView) shadowOf(dialog).getView();
        assertEquals(app.getString(R.string.sa_pagename_1), ((TextView) list.getChildAt(0)).getText().toString());

        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        float x = first.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f);
        // The finger rests on the first row for one second of looper time before moving onto the
        // third row and lifting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, x, third.getTop() + third.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, third.getTop() + third.getHeight() / 2f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.settle();
        // Dropping the first row on the third's place saves 2, 3, 1: the rows below the first move
        // up one.
        assertEquals(asList(2, 3, 1, 4, 5, 6), MobilePrefs.getPageOrder(app));

        new MobileMessenger(app, true).sendSettingsQuery();
        Hosts.await(() -> Probe.on("p112").size() == 1);
        assertEquals(asList("2,3,1,4,5,6:0"), Probe.on("p112"));
    }
}
