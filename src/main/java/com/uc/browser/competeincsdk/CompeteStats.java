/*
 * Builds analytics events of category "bd_activity" and sends them to the "competesdk" uploader.
 * It also finds which packages from a fixed list are installed as user (non-system) apps. Most
 * report methods add a "tm" value taken from AppPrefs.currentDateTime(). The shortcut and create
 * reports also attach that installed-package list: "cpt_app" is 1 when at least one listed package
 * is present, and "cpt_pkg" is the list's toString().
 */
package com.uc.browser.competeincsdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.uc.base.wa.WaStatsEntry;
import com.uc.base.wa.WaStatsUploader;
import com.uc.browser.competeincsdk.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class CompeteStats {
    /**
     * Returns null if the context is null or no names are given. Otherwise it returns a list,
     * which may be empty, of the requested names that match an installed non-system package, in
     * the package manager's order.
     */
    public static ArrayList filterInstalledPackages(Context context, String[] packageNames) {
        ArrayList resultPkgs = null;
        if (!(context == null || packageNames == null || packageNames.length == 0)) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            resultPkgs = new ArrayList();
            for (int j = 0; j < packageInfos.size(); j++) {
                PackageInfo info = packageInfos.get(j);
                // Only user-installed (non-system) apps
                if ((info.applicationInfo.flags & 1) == 0) {
                    // The break stops after the first match, so each installed package adds at
                    // most one entry even when the name array repeats.
                    for (String pkg : packageNames) {
                        if (info.packageName.equals(pkg)) {
                            resultPkgs.add(pkg);
                            break;
                        }
                    }
                }
            }
        }
        return resultPkgs;
    }

    /**
     * "existence" goes into "apk_existance" and "is_uc_apk" into "version", both as decimal
     * strings.
     */
    public static void reportDialogShown(int existence, int is_uc_apk) {
        WaStatsEntry wa = WaStatsEntry.obtain();
        wa.event().category("bd_activity").action("show_dialog").put("apk_existance", String.valueOf(existence)).put("tm", AppPrefs.currentDateTime()).put("version", String.valueOf(is_uc_apk));
        WaStatsUploader.submit("competesdk", false, wa, new String[0]);
    }

    public static void reportButtonClick(int appExistence, String button) {
        WaStatsEntry wa = WaStatsEntry.obtain();
        wa.event().category("bd_activity").action("click_btn").put("tm", AppPrefs.currentDateTime()).put("brs_existance", String.valueOf(appExistence)).put("clickitem", button);
        WaStatsUploader.submit("competesdk", false, wa, new String[0]);
    }

    /**
     * Unlike the other reports, it has no "tm" field and sends through submitNow instead of
     * submit.
     */
    public static void reportException(int appExistence, String button, String e) {
        WaStatsEntry wa = WaStatsEntry.obtain();
        wa.event().category("bd_activity").action("baidu_exception").put("brs_existance", String.valueOf(appExistence)).put("opera_type", button).put("exc_info", e);
        WaStatsUploader.submitNow("competesdk", wa);
    }

    /**
     * If none of the listed packages is installed, "cpt_app" is "0" and "cpt_pkg" is null. If two
     * are found, "cpt_pkg" holds their list string, such as "[a, b]".
     */
    public static void reportShortcutCreated(Context context) {
        String pkg_list = null;
        ArrayList installedPkgs = getBrowserPackages(context);
        int createShortcutResult = 0;
        if (installedPkgs != null && installedPkgs.size() > 0) {
            pkg_list = installedPkgs.toString();
            createShortcutResult = 1;
        }
        WaStatsEntry e = WaStatsEntry.obtain();
        e.event().category("bd_activity").action("create_sc").put("cpt_app", String.valueOf(createShortcutResult)).put("tm", AppPrefs.currentDateTime()).put("cpt_pkg", pkg_list);
        WaStatsUploader.submit("competesdk", false, e, new String[0]);
    }

    /**
     * Same package fields as reportShortcutCreated, plus the caller's result code as a decimal
     * string under "result".
     */
    public static void reportCreateResult(Context context, int result) {
        ArrayList installedPkgs = getBrowserPackages(context);
        String pkg_list = null;
        int createShortcutResult = 0;
        if (installedPkgs != null && installedPkgs.size() > 0) {
            pkg_list = installedPkgs.toString();
            createShortcutResult = 1;
        }
        WaStatsEntry e = WaStatsEntry.obtain();
        e.event().category("bd_activity").action("create_result").put("result", String.valueOf(result)).put("cpt_app", String.valueOf(createShortcutResult)).put("tm", AppPrefs.currentDateTime()).put("cpt_pkg", pkg_list);
        WaStatsUploader.submit("competesdk", false, e, new String[0]);
    }

    private static ArrayList getBrowserPackages(Context context) {
        // The pipe is escaped because split() takes a regex, in which a bare "|" means
        // alternation.
        return filterInstalledPackages(context, "com.qihoo.browser|com.tencent.mtt|com.baidu.browser.apps|com.baidu.browser.apps_sj|com.ijinshan.browser_fast|com.baidu.searchbox|com.baidu.searchbox_samsung|com.baidu.searchbox_sj|com.baidu.searchbox_huawei|com.baidu.searchbox_bbk|com.baidu.searchbox_coolpad|com.baidu.searchbox_lenovo|com.baidu.searchbox_gionee|com.baidu.searchbox_oppo|com.baidu.searchbox_ktouch".split("\\|"));
    }

    /**
     * Sends the same two values as reportDialogShown, but the version goes under the key "ver" and
     * the action is "click_instl".
     */
    public static void reportInstallClick(int exist, int is_uc_apk) {
        WaStatsEntry wa = WaStatsEntry.obtain();
        wa.event().category("bd_activity").action("click_instl").put("apk_existance", String.valueOf(exist)).put("tm", AppPrefs.currentDateTime()).put("ver", String.valueOf(is_uc_apk));
        WaStatsUploader.submit("competesdk", false, wa, new String[0]);
    }

    /**
     * appExist becomes "brs_existance", which InstallCheckTask sets to 1 when UC is installed and
     * to 0 when it is not.
     */
    public static void reportClickShortcut(Context context, int appExist) {
        ArrayList installedPkgs = getBrowserPackages(context);
        int createShortcutResult = 0;
        String pkg_list = null;
        if (installedPkgs != null && installedPkgs.size() > 0) {
            createShortcutResult = 1;
            pkg_list = installedPkgs.toString();
        }
        WaStatsEntry e = WaStatsEntry.obtain();
        e.event().category("bd_activity").action("click_sc").put("brs_existance", String.valueOf(appExist)).put("cpt_pkg", pkg_list).put("tm", AppPrefs.currentDateTime()).put("cpt_app", String.valueOf(createShortcutResult));
        WaStatsUploader.submit("competesdk", false, e, new String[0]);
    }
}
