/*
 * Developer screen that lists debug switches and applies each tap to the live configuration holder
 * and to DeveloperSettings. When DeveloperSettings reports it is not initialized,
 * onCreateContentView first seeds it from the current live values. loadItems builds the rows, each
 * checked from the live source it controls. onItemChosen dispatches a row by its id to a toggle
 * method, which negates the live value, updates the row, refreshes the list and writes the new
 * value back. API environment changes and the reset entry go through switchApiEnvironment, which
 * refreshes the user in the background, reports back on the main thread and then offers an app
 * restart.
 */
package com.norveza.developer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.SplashActivity;
import com.norveza.android.AndroidConfig;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.StorageUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.model.config.WebUrlConfig;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.LogWriter;
import com.norveza.callback.ResultCallback;
import com.norveza.callback.UserCheckCallback;
import com.norveza.controller.main.R;
import com.norveza.developer.DebugItemAdapter.DebugItem;
import com.norveza.migu.MiguConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置各种状态的界面
 */
class DebugConfigState extends BaseDebugListActivity {
    private static final String TAG = "DebugConfigState";

    /**
     * These ids are final fields with literal initializers, which makes them compile-time
     * constants; that is what lets onItemChosen use them as case labels, so dropping final or
     * computing a value would break the switch.
     */
    private final String apiEnvId = "id_env_api";
    private final String changeWeburlId = "id_env_change_weburl";
    private final String weburlId = "id_env_weburl";
    private final String encryptId = "id_env_encrypt";
    private final String logSwitchId = "id_env_logswitch";
    private final String miguEnableId = "id_migu_enable";
    private final String miguLinkServerId = "id_migu_link_server";
    private final String miguConvertMarkId = "id_migu_convert_mark";
    private final String debugSwitchId = "id_debug_switch";
    private final String smCatalogFileId = "id_debug_sm_catalog_file";
    /**
     * Id of the only row built without a switch state; choosing it runs restoreConfig instead of a
     * toggle.
     */
    private final String resetId = "id_reset";
    private final String coreTypeDisplayId = "id_debug_coretype_display";

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        syncStoredSettings();
        return super.onCreateContentView(inflater, container, savedInstanceState);
    }

    /**
     * 同步到现有的配置项
     */
    private void syncStoredSettings() {
        // Seeding happens only while DeveloperSettings is uninitialized. The API flag is true only
        // for env type 1, which is the same test loadItems uses for that row.
        if (!DeveloperSettings.isInitialized()) {
            DeveloperSettings.setDebug(AndroidConfig.DEBUG);
            DeveloperSettings.setLogSwitch(LogWriter.getInstance().isLogSwitchOn());
            DeveloperSettings.setApiEnvChecked(AccountStore.getInstance().getEnvType() == 1);
            DeveloperSettings.setUaeWebUrlEnabled(AccountStore.getInstance().isUaeWebUrlEnabled());
            DeveloperSettings.setEncryptEnabled(SignHelper.isEncryptEnabled());

            // Each Migu flag is read, written back to MiguConfig unchanged, and then mirrored into
            // DeveloperSettings.
            boolean miguEnable = MiguConfig.isMiguBookEnabled();
            MiguConfig.setMiguBookEnabled(miguEnable);
            DeveloperSettings.setMiguEnabled(miguEnable);

            boolean linkServerEnable = MiguConfig.isMiguServerLinkEnabled();
            MiguConfig.setMiguServerLinkEnabled(linkServerEnable);
            DeveloperSettings.setMiguLinkServer(linkServerEnable);

            boolean convertMarkEnable = MiguConfig.isConvertSmMarkEnabled();
            MiguConfig.setConvertSmMarkEnabled(convertMarkEnable);
            DeveloperSettings.setMiguConvertMark(convertMarkEnable);

            // Set only on this uninitialized path, after all three Migu values have been copied.
            MiguConfig.setConfigOverride(true);
        }
    }

    @Override
    protected List<DebugItem> loadItems() {
        // Rows take their checked state from live sources rather than from earlier row objects, so
        // reopening the screen shows current values. The four rows with literal ids live only in
        // DeveloperSettings under that same id string and default to false.
        List<DebugItem> items = new ArrayList<>();
        items.add(new DebugItem("切换线上API环境", null, null, apiEnvId, true, AccountStore.getInstance().getEnvType() == 1));
        items.add(new DebugItem("网页切换线上UAE环境", null, null, weburlId, true, AccountStore.getInstance().isUaeWebUrlEnabled()));
        items.add(new DebugItem("网页域名转换", null, null, changeWeburlId, true, WebUrlConfig.isWebUrlChangeEnabled()));
        items.add(new DebugItem("接口数据内容加密", null, null, encryptId, true, SignHelper.isEncryptEnabled()));
        items.add(new DebugItem("Log日志输出到文件", null, null, logSwitchId, true, LogWriter.getInstance().isLogSwitchOn()));
        items.add(new DebugItem("咪咕总开关", null, null, miguEnableId, true, MiguConfig.isMiguBookEnabled()));
        items.add(new DebugItem("直连咪咕服务器", null, null, miguLinkServerId, true, MiguConfig.isMiguServerLinkEnabled()));
        items.add(new DebugItem("转换神马书签到咪咕", null, null, miguConvertMarkId, true, MiguConfig.isConvertSmMarkEnabled()));
        items.add(new DebugItem("DEBUG开关", null, null, debugSwitchId, true, DebugUtils.isDebugMode()));
        items.add(new DebugItem("神马书籍读取本地文件目录", null, null, smCatalogFileId, true, DebugUtils.isLocalCatalogEnabled()));
        items.add(new DebugItem("网页展示当前内核类型开关", null, null, coreTypeDisplayId, true, DeveloperSettings.isCoreTypeDisplay()));
        items.add(new DebugItem("封面和书架展示bookId", null, null, "id_debug_bookid_display", true, DeveloperSettings.getBoolean("id_debug_bookid_display", false)));
        items.add(new DebugItem("书架页显示绘制边框", null, null, "id_debug_bookshelf_border", true, DeveloperSettings.getBoolean("id_debug_bookshelf_border", false)));
        items.add(new DebugItem("立体层级效果控制 ", null, null, "id_debug_scalpel", true, DeveloperSettings.getBoolean("id_debug_scalpel", false)));
        items.add(new DebugItem("AppEx", null, null, "id_debug_appex", true, DeveloperSettings.getBoolean("id_debug_appex", false)));
        // Built with the three-argument constructor, so toggleable and checked stay false.
        items.add(new DebugItem("还原配置", null, resetId));
        return items;
    }

    @Override
    protected void onItemChosen(final DebugItem item) {
        // The String switch matches by equals and throws NullPointerException on a null id; every
        // row from loadItems carries a non-null id.
        switch (item.id) {
            case apiEnvId:
                toggleApiEnv(item);
                break;
            case weburlId:
                toggleUaeWeburl(item);
                break;
            case changeWeburlId:
                toggleWebUrlChange(item);
                break;
            case encryptId:
                toggleEncrypt(item);
                break;
            case logSwitchId:
                toggleLogSwitch(item);
                break;
            case miguEnableId:
                toggleMiguEnable(item);
                break;
            case miguLinkServerId:
                toggleMiguLinkServer(item);
                break;
            case miguConvertMarkId:
                toggleMiguConvertMark(item);
                break;
            case debugSwitchId:
                toggleDebugMode(item);
                break;
            case smCatalogFileId:
                toggleSmCatalogFile(item);
                break;
            case resetId:
                restoreConfig();
                break;
            case coreTypeDisplayId:
                toggleCoreTypeDisplay(item);
                break;
            // These two flags are persisted and also prompt a restart through confirmRestart,
            // while the two display flags below are only persisted.
            case "id_debug_appex":
            case "id_debug_scalpel":
                toggleItemAndRefresh(item);
                break;
            case "id_debug_bookid_display":
            case "id_debug_bookshelf_border":
                toggleItem(item);
                break;
            default:
                // Reached only for ids that loadItems does not produce.
                LogUtils.info(TAG, "error Id: " + item.id);
                break;

        }
    }


    /**
     * 开关
     */
    private void toggleItem(DebugItem item) {
        // Unlike the typed toggles, this flips the row's own state. It relies on item.checked
        // having been loaded from the same DeveloperSettings key it writes back to.
        item.checked = !item.checked;
        notifyDataSetChanged();
        DeveloperSettings.putBoolean(item.id, (item.checked));
    }


    private void toggleItemAndRefresh(DebugItem item) {
        toggleItem(item);
        confirmRestart();
    }


    private void toggleDebugMode(DebugItem item) {
        // The new value comes from the live DEBUG flag, not from item.checked, so a stale row
        // still ends up matching. Both AndroidConfig.DEBUG, through DebugUtils, and
        // DeveloperSettings receive it.
        boolean checked = !DebugUtils.isDebugMode();
        item.checked = checked;
        notifyDataSetChanged();
        DebugUtils.setDebugMode(checked);
        DeveloperSettings.setDebug(checked);
    }

    /**
     * Negates the live MiguConfig value, shows it on the row, then writes it to both MiguConfig
     * and DeveloperSettings; the next two Migu toggles follow the same order.
     */
    private void toggleMiguConvertMark(DebugItem item) {
        boolean checked = !MiguConfig.isConvertSmMarkEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        MiguConfig.setConvertSmMarkEnabled(checked);
        DeveloperSettings.setMiguConvertMark(checked);
    }

    private void toggleMiguLinkServer(DebugItem item) {
        boolean checked = !MiguConfig.isMiguServerLinkEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        MiguConfig.setMiguServerLinkEnabled(checked);
        DeveloperSettings.setMiguLinkServer(checked);
    }

    private void toggleMiguEnable(DebugItem item) {
        boolean checked = !MiguConfig.isMiguBookEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        MiguConfig.setMiguBookEnabled(checked);
        DeveloperSettings.setMiguEnabled(checked);
    }

    /**
     * 网页展示当前内核类型开关
     */
    private void toggleCoreTypeDisplay(DebugItem item) {
        // Both reads of isCoreTypeDisplay happen before setCoreTypeDisplay, so the row and the
        // stored value receive the same negated value.
        item.checked = !DeveloperSettings.isCoreTypeDisplay();
        notifyDataSetChanged();
        DeveloperSettings.setCoreTypeDisplay(!DeveloperSettings.isCoreTypeDisplay());
    }

    /**
     * 日志输出到文件开关
     */
    private void toggleLogSwitch(DebugItem item) {
        // The negated value is captured before LogWriter's own toggle call, so checked and the
        // toast describe the new state. The toast with the log path appears only when enabling.
        boolean checked = !LogWriter.getInstance().isLogSwitchOn();
        item.checked = checked;
        DeveloperSettings.setLogSwitch(checked);
        notifyDataSetChanged();
        LogWriter.getInstance().toggleLogSwitch();
        if (checked) {
            ToastUtils.showMessage("已开启,会影响性能,输出位置" + AppPaths.logOutputPath);
        }
    }

    /**
     * 加密开关
     */
    private void toggleEncrypt(DebugItem item) {
        // The new state comes from SignHelper's live flag; it is written there and in
        // DeveloperSettings.
        boolean checked = !SignHelper.isEncryptEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        SignHelper.setEncryptEnabled(checked);
        DeveloperSettings.setEncryptEnabled(checked);
    }

    /**
     * UAE开关
     */
    private void toggleUaeWeburl(DebugItem item) {
        // The flag is kept in AccountStore. The dialog then asks for a restart, as its message
        // says the change only applies after one.
        boolean checked = !AccountStore.getInstance().isUaeWebUrlEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        AccountStore.getInstance().setUaeWebUrlEnabled(checked);
        DeveloperSettings.setUaeWebUrlEnabled(checked);
        showRestartDialog("UAE环境切换成功");
    }

    /**
     * 网页转换开关
     */
    private void toggleWebUrlChange(DebugItem item) {
        boolean checked = !WebUrlConfig.isWebUrlChangeEnabled();
        item.checked = checked;
        notifyDataSetChanged();
        WebUrlConfig.setWebUrlChangeEnabled(checked);
        DeveloperSettings.setWebUrlChangeEnabled(checked);
        // Enabling also opens DebugWebUrlActivity; disabling only stores the flag.
        if (checked) {
            DebugWebUrlActivity.launch(getActivity());
        }
    }

    /**
     * API环境开关
     */
    private void toggleApiEnv(final DebugItem item) {
        // 切换线上API环境
        final boolean checked = AccountStore.getInstance().getEnvType() != 1;
        // checked is true unless the current env type is 1. For example, type 1 gives checked
        // false and envType 0, while type 0 or any other value gives checked true and envType 1.
        final int envType = !checked ? 0 : 1;
        switchApiEnvironment(envType, new ResultCallback<Void>() {
            @Override
            public void onResult(int statusCode, String message, Void data) {
                // The row and DeveloperSettings change only on status 1; on any other status the
                // row keeps its old checked value and an error toast is shown.
                if (statusCode == 1) {
                    AccountStore.getInstance().setEnvType(envType);
                    DeveloperSettings.setApiEnvChecked(checked);
                    item.checked = checked;
                    notifyDataSetChanged();
                    showRestartDialog("切换API环境成功");
                } else {
                    ToastUtils.showError("切换API环境失败，请检查网络状况");
                }
            }
        });
    }


    /**
     * 还原设置
     */
    private void restoreConfig() {
        // Restore is refused when no network is connected.
        if (!StorageUtils.isNetworkConnected()) {
            // With no network connection, nothing is switched or reset.
            ToastUtils.showError("还原配置：失败，" + getContext().getString(R.string.network_error_text));
        } else {
            // AccountStore's restore version is used as the target env type. DeveloperSettings is
            // reset only after the switch reports status 1.
            switchApiEnvironment(AccountStore.getInstance().getRestoreVersion(), new ResultCallback<Void>() {
                @Override
                public void onResult(int status, String message, Void data) {
                    if (status == 1) {
                        DeveloperSettings.resetSettings();
                        showRestartDialog("还原配置成功");
                    } else {
                        ToastUtils.showError("还原配置：失败，请检查网络状况");
                    }
                }
            });
        }
    }

    /**
     * If the stored env type already equals envType, the callback runs at once on the caller's
     * thread with status 1, with no dialog or refresh. Otherwise the new type is stored, a loading
     * dialog is shown and a user refresh is queued; its completion later delivers status 1. A null
     * callback is allowed on both paths.
     */
    private void switchApiEnvironment(final int envType, final ResultCallback<Void> callback) {
        if (AccountStore.getInstance().getEnvType() == envType) {
            if (callback != null) {
                callback.onResult(1, "", null);
            }
        } else {
            AccountStore.getInstance().setEnvType(envType);
            final LoadingDialog dialog = new LoadingDialog(getContext());
            dialog.show();
            dialog.setContent("API环境切换中...");
            LogUtils.error(TAG, "网络环境已修改，开始切换...");
            TaskManager taskManager = new TaskManager("");
            // The task runs refreshUser on a worker thread, and the log in onFinish records the
            // thread it was called on.
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    AccountManager.getInstance().refreshUser(NorvezaApplication.getContext(), new UserCheckCallback() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish(boolean isSuccess) {
                            LogUtils.error(TAG, "onFinish 获取用户完成：" + isSuccess + ", mainThread: '"
                                    + NetworkUtils.getThreadName());
                            // Dismissing the dialog and running the callback both touch UI, so
                            // they are posted to the main handler.
                            NorvezaApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onResult(1, "", null);
                                    }
                                }
                            });
                        }
                    }, true);
                    // The task's TaskData result is null; the outcome travels through the callback
                    // instead.
                    return null;
                }
            }).execute();
        }
    }

    /**
     * The negative button only closes the dialog; the positive button restarts into
     * SplashActivity.
     */
    private void showRestartDialog(String title) {
        new AlertDialog2.AlertDialogBuilder(getContext()).setTitle(title)
                .setMessage("需要重启应用才能生效，建议重启")
                .setNegativeButton("稍后重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartApp();
                    }
                }).show();
    }

    private void restartApp() {
        // Uses the application context rather than this screen's context for the restart.
        AppUtils.restartToActivity(BaseApplication.getAppContext(), SplashActivity.class);
    }

    private void toggleSmCatalogFile(DebugItem item) {
        // Both reads happen before setLocalCatalogEnabled, so the row and the flag receive the
        // same negated value.
        item.checked = !DebugUtils.isLocalCatalogEnabled();
        notifyDataSetChanged();
        DebugUtils.setLocalCatalogEnabled(!DebugUtils.isLocalCatalogEnabled());
    }
}
