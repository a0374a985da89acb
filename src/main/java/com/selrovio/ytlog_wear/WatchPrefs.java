/*
 * Reads and writes the watch's default SharedPreferences: an int tracking state under TM and a
 * setting string under GS. The setting string holds a menu order before the colon and a notify
 * flag after it, and both isAllNotifyOn and getMenuOrder split it. Writes use commit, which saves
 * synchronously.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchPrefs {

    public static int getTrackingState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to state 0 when nothing has been saved.
        return sp.getInt("TM", 0);
    }

    public static void setTrackingState(Context context, int n) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("TM", n);
        e.commit();
    }

    public static void setSettingString(Context context, String str) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString("GS", str);
        e.commit();
    }

    /**
     * True only when the second part is exactly "1"; a missing or empty setting gives false.
     */
    public static boolean isAllNotifyOn(Context context) {
        String[] sv = loadSettingParts(context);
        return sv.length > 1 && ("1".equals(sv[1]));
    }

    private static String[] loadSettingParts(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String str = sp.getString("GS", "");
        // TextUtils.split returns an empty array for an empty string, so an unsaved setting has
        // length 0.
        return TextUtils.split(str, ":");
    }

    public static List<Integer> getMenuOrder(Context context) {
        List<Integer> defList = new ArrayList<>();
        defList.add(1);
        defList.add(2);
        defList.add(3);
        defList.add(4);
        defList.add(5);
        defList.add(6);
        List<Integer> defList2 = new ArrayList<>(defList);
        List<Integer> retList = new ArrayList<>();
        // str = "~num1~,~num2~,~num3~,~num4~[,~num5~][,~num6~]:~1か0か~"
        String[] sv = loadSettingParts(context);
        // For example, "3,1,2,4:1" gives 3,1,2,4 and then the unused 5,6. Fewer than four items
        // give the full default order. A non-number, a duplicate or a value outside 1 to 6 throws,
        // and the catch returns defList2, the untouched default.
        if (sv.length > 0) {
            try {
                String[] sv2 = TextUtils.split(sv[0], ",");
                if (sv2.length >= 4) {
                    for (int i = 0; i < sv2.length; i++) {
                        Integer item = Integer.parseInt(sv2[i]);
                        retList.add(item);
                        // indexOf gives an int, so remove works by position here. A missing item
                        // gives -1, and the resulting exception is caught below.
                        defList.remove(defList.indexOf(item));
                    }
                }
                // 設定に含まれなかった項目を末尾に追加
                if (!defList.isEmpty()) {
                    retList.addAll(defList);
                }
                return retList;
            } catch (Exception e) {
            }
        }
        return defList2;
    }
}
