package com.selrovio.ytlog_wear;

import java.util.LinkedHashMap;

/**
 * Saves the order the page order editor returns as the watch's page order.
 */
class PageOrderSaveListener implements PageOrderEditor.ResultListener {
    final SettingAct activity;

    PageOrderSaveListener(SettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderChanged(LinkedHashMap<Integer, String[]> entries) {
        // Only the keys are saved; a LinkedHashMap's key set keeps the order the editor returned.
        MobilePrefs.savePageOrder(activity, entries.keySet());
    }
}
