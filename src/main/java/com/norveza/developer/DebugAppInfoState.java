/*
 * Builds a read-only debug list with the app's package name, its version name and code, the
 * signed-in user id and the API environment in use; onItemChosen does nothing, so tapping a row
 * has no effect.
 */
package com.norveza.developer;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.norveza.account.manager.AccountUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.developer.DebugItemAdapter.DebugItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug screen's app info tab: package, version, current user and API environment.
 */
public class DebugAppInfoState extends BaseDebugListActivity {

    @Override
    protected List<DebugItem> loadItems() {
        Context context = getContext();
        List<DebugItem> items = new ArrayList<DebugItem>();
        items.add(new DebugItem("包名", context.getPackageName()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            items.add(new DebugItem("版本", info.versionName + " (" + info.versionCode + ")"));
        } catch (Exception e) {
            items.add(new DebugItem("版本", ""));
        }
        items.add(new DebugItem("用户ID", AccountUtils.getUserId()));
        // Only env type 1 maps to the first label; any other value shows the second.
        items.add(new DebugItem("API环境", AccountStore.getInstance().getEnvType() == 1 ? "线上" : "测试"));
        return items;
    }

    @Override
    protected void onItemChosen(DebugItem item) {
    }
}
