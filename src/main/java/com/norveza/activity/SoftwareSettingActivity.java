/*
 * Settings screen for toggling the notice bar, clearing cached data and choosing one of three
 * alternative server lines. onRequestStart wires the views, labels the line in use with
 * refreshServerName and builds serverList from the "serverlist" preferences, falling back to
 * ServerDefaults for the first three entries. The line chooser dialog edits the shared
 * selectedServer label. Confirming it maps the label to an index and copies that ServerConfig's
 * addresses into "serverlist" under fixed standby keys plus server_index, which refreshServerName
 * reads again on every resume. Cache clearing shows a progress dialog and hands it, with this
 * activity, to CacheClearTask on a new thread.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.ServerChooseDialog;
import com.norveza.common.AppConstants;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.bean.ServerConfig;
import com.norveza.data.net.ServerDefaults;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.statistics.PageStatistics;
import com.norveza.service.CheckMarksUpdateService;
import com.norveza.service.CheckPushMessageService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * 软件设置界面
 * */
public class SoftwareSettingActivity extends ActivityBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /** 备用站设置 */
    private ServerChooseDialog serverDialog = null;
    /** 弹出框checkBox */
    private CheckBox mobileCheckBox, unicom1CheckBox, unicom2CheckBox;
    /** 弹出框中选中的线路 */
    private String selectedServer = "";
    private CommonTitle titleBar;
    /**
     * Shows the label of the line in use. initDialogView reads this text back to preselect a
     * checkbox, so the label strings used across this class must match exactly.
     */
    private TextView statusText;
    private ToggleButton noticeToggle;

    /**
     * Filled once by loadServerList. saveServerSettings indexes it with 0 to 2, and those entries
     * always exist because the first three indices fall back to defaults.
     */
    private List<ServerConfig> serverList = new ArrayList<ServerConfig>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_software_setting);
        // onRequestStart is called right after setContentView because every view lookup in it
        // needs the inflated layout.
        onRequestStart();
    }

    @Override
    public void onRequestStart() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        statusText = (TextView) findViewById(R.id.useing_which_server);
        noticeToggle = (ToggleButton) findViewById(R.id.notice_bar_onoroff);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged and reschedule the services.
        noticeToggle.setChecked(PreferenceUtil.isNoticeBarOpen(this.getApplicationContext()));
        noticeToggle.setOnCheckedChangeListener(this);
        findViewById(R.id.clean_cache).setOnClickListener(this);
        findViewById(R.id.alternative_server).setOnClickListener(this);
        refreshServerName();
        loadServerList();
    }

    /** 加载可选的服务器列表 */
    private void loadServerList() {
        // Walks entries 0, 1, 2 and so on. Each entry reads twelve keys formed from the index, a
        // row digit and a column digit; for example, entry 1 reads "100" to "103", "110" to "113"
        // and "120" to "123". For indices 0 to 2, a missing or empty key falls back to
        // ServerDefaults.SERVERS[i][row][col], so the list always gets at least three entries.
        // From index 3 on, the first missing key ends the loop and the partly read entry is not
        // added.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            ServerConfig serverConfig = new ServerConfig();
            SharedPreferences sp = getSharedPreferences("serverlist", MODE_PRIVATE);
            String value = sp.getString(i + "00", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][0][0];
                } else {
                    break;
                }
            }
            // Values are trimmed before they are stored, so stray spaces saved in preferences do
            // not reach the ServerConfig.
            serverConfig.setServer00(value.trim());
            value = sp.getString(i + "01", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][0][1];
                } else {
                    break;
                }
            }
            serverConfig.setServer01(value.trim());
            value = sp.getString(i + "02", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][0][2];
                } else {
                    break;
                }
            }
            serverConfig.setServer02(value.trim());
            value = sp.getString(i + "03", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][0][3];
                } else {
                    break;
                }
            }
            serverConfig.setServer03(value.trim());

            value = sp.getString(i + "10", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][1][0];
                } else {
                    break;
                }
            }
            serverConfig.setServer10(value.trim());
            value = sp.getString(i + "11", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][1][1];
                } else {
                    break;
                }
            }
            serverConfig.setServer11(value.trim());
            value = sp.getString(i + "12", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][1][2];
                } else {
                    break;
                }
            }
            serverConfig.setServer12(value.trim());
            value = sp.getString(i + "13", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][1][3];
                } else {
                    break;
                }
            }
            serverConfig.setServer13(value.trim());

            value = sp.getString(i + "20", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][2][0];
                } else {
                    break;
                }
            }
            serverConfig.setServer20(value.trim());
            value = sp.getString(i + "21", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][2][1];
                } else {
                    break;
                }
            }
            serverConfig.setServer21(value.trim());
            value = sp.getString(i + "22", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][2][2];
                } else {
                    break;
                }
            }
            serverConfig.setServer22(value.trim());
            value = sp.getString(i + "23", null);
            if (TextUtils.isEmpty(value)) {
                if (i < 3) {
                    value = ServerDefaults.SERVERS[i][2][3];
                } else {
                    break;
                }
            }
            serverConfig.setServer23(value.trim());
            // The position is kept as a string, for example "1" for the second entry.
            serverConfig.setIndex(i + "");
            serverList.add(serverConfig);
        }
    }

	@Override
    public void onRequestEnd() {
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
        case R.id.notice_bar_onoroff:
            // Turning the bar on stores the flag and schedules both the mark update alarm and the
            // push message alarm. Turning it off cancels only the push message alarm and leaves
            // the mark update schedule as it was.
            if (isChecked) {
            	PreferenceUtil.openNoticeBar(getApplicationContext());
                // 检测更新守护进程 
                CheckMarksUpdateService.rescheduleAlarm(getApplicationContext());
                // 检测新消息守护进程
                CheckPushMessageService.initAndSchedule(getApplicationContext());
            } else {
            	PreferenceUtil.closeNoticeBar(getApplicationContext());
                // 关闭检测消息守护进程
                CheckPushMessageService.cancelAlarm(getApplicationContext());
            }
            PageStatistics.onEvent(this, "");
            break;

        default:
            break;
        }
	}

	@Override
    public void onClick(View v) {
        // One listener serves the title bar, the settings rows and the controls inside the server
        // dialog, and tells them apart by view id.
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.getInstance().finishActivity(this);
            break;
        case R.id.clean_cache:
            //清理缓存
            showClearCacheDialog();
            PageStatistics.onEvent(this, "");
            break;
        case R.id.alternative_server:
            //显示服务器列表对话框
            showServerDialog();
            break;
        // A CheckBox flips its own state when clicked. After the chosen label is recorded,
        // updateServerCheckBoxes therefore forces exactly one box on. Clicking the box that is
        // already checked would otherwise leave none checked.
        case R.id.view_dia_but_selmobile_checkbox:
            selectedServer = "正用移动线路";
            //更新服务器显示框
            updateServerCheckBoxes();
            break;
        case R.id.view_dia_but_selunicom1_checkbox:
            selectedServer = "正用联通线路1";
            updateServerCheckBoxes();
            break;
        case R.id.view_dia_but_selunicom2_checkbox:
            selectedServer = "正用联通线路2";
            updateServerCheckBoxes();
            break;
        // The chosen line is saved before the dialog closes. If the dialog is closed any other
        // way, selectedServer and the boxes keep the pending choice, and the reused dialog shows
        // it again next time.
        case R.id.view_dia_but_sure:
            saveServerSettings();
            serverDialog.dismiss();
            break;
        }
    }

    /** 显示服务器选择对话框 */
    private void showServerDialog() {
        // The dialog and its checkboxes are built only on first use, so initDialogView preselects
        // from statusText just once. Later calls show the same instance again.
        if (serverDialog == null) {
            View view = View.inflate(this, R.layout.view_dialog_choose_server, null);
            serverDialog = new ServerChooseDialog(this, view);
            initDialogView(view);
            view.setOnClickListener(this);
        }
        serverDialog.show();
    }
    
    /** 初始化数据 */
    private void initDialogView(View v) {
        mobileCheckBox = (CheckBox) v.findViewById(R.id.view_dia_but_selmobile_checkbox);
        unicom1CheckBox = (CheckBox) v.findViewById(R.id.view_dia_but_selunicom1_checkbox);
        unicom2CheckBox = (CheckBox) v.findViewById(R.id.view_dia_but_selunicom2_checkbox);
        // The current label comes from the on-screen text rather than from preferences, so it
        // matches what refreshServerName last displayed. A label that matches none of the three
        // leaves all boxes unchecked.
        String currserver = statusText.getText().toString();
        selectedServer = currserver;
        if (currserver.equals("正用移动线路")) {
            mobileCheckBox.setChecked(true);
        } else if (currserver.equals("正用联通线路1")) {
            unicom1CheckBox.setChecked(true);
        } else if (currserver.equals("正用联通线路2")) {
            unicom2CheckBox.setChecked(true);
        }
        mobileCheckBox.setOnClickListener(this);
        unicom1CheckBox.setOnClickListener(this);
        unicom2CheckBox.setOnClickListener(this);
        v.findViewById(R.id.view_dia_but_sure).setOnClickListener(this);
    }

    /** 切换CheckBox选择项*/
    private void updateServerCheckBoxes() {
        // Makes the three boxes behave like radio buttons. A label that matches none of them
        // leaves the boxes unchanged.
        if (selectedServer.equals("正用移动线路")) {
            mobileCheckBox.setChecked(true);
            unicom1CheckBox.setChecked(false);
            unicom2CheckBox.setChecked(false);
        } else if (selectedServer.equals("正用联通线路1")) {
            mobileCheckBox.setChecked(false);
            unicom1CheckBox.setChecked(true);
            unicom2CheckBox.setChecked(false);
        } else if (selectedServer.equals("正用联通线路2")) {
            mobileCheckBox.setChecked(false);
            unicom1CheckBox.setChecked(false);
            unicom2CheckBox.setChecked(true);
        }
    }

    /** 保存服务器设置 */
    private void saveServerSettings() {
        int i = 0;
        // The on-screen label is updated at once, before the preferences are written.
        statusText.setText(selectedServer);
        SharedPreferences.Editor sp = getSharedPreferences("serverlist",
                MODE_PRIVATE).edit();
        if (selectedServer.equals("正用移动线路")) {
            i = 0;
        } else if (selectedServer.equals("正用联通线路1")) {
            i = 1;
        } else if (selectedServer.equals("正用联通线路2")) {
            i = 2;
        }

        // The chosen entry's twelve addresses go into fixed standby keys. refreshServerName later
        // compares these against the per-entry keys such as "000" to recognise the line when
        // server_index is absent.
        sp.putString("standby_server", serverList.get(i).getStandbyServer());
        sp.putString("standby_server1", serverList.get(i).getStandbyServer1());
        sp.putString("standby_server2", serverList.get(i).getStandbyServer2());
        sp.putString("standby_server3", serverList.get(i).getStandbyServer3());
        sp.putString("standby_server1_0", serverList.get(i).getStandbyServer10());
        sp.putString("standby_server1_1", serverList.get(i).getStandbyServer11());
        sp.putString("standby_server1_2", serverList.get(i).getStandbyServer12());
        sp.putString("standby_server1_3", serverList.get(i).getStandbyServer13());
        sp.putString("standby_server2_0", serverList.get(i).getStandbyServer20());
        sp.putString("standby_server2_1", serverList.get(i).getStandbyServer21());
        sp.putString("standby_server2_2", serverList.get(i).getStandbyServer22());
        sp.putString("standby_server2_3", serverList.get(i).getStandbyServer23());
        // server_index lets refreshServerName pick the label directly, without comparing
        // addresses.
        sp.putInt("server_index", i);
        // commit writes synchronously, so the values are stored before the next refreshServerName
        // reads them.
        sp.commit();
    }

    /** 显示清除缓存提示对话框 */
    private void showClearCacheDialog() {
        // The dialog is shown before the background work starts and is handed to CacheClearTask
        // together with this activity.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("");
        dialog.show();
        clearCacheInBackground(dialog);
    }
    
    /** 在后台线程中清除缓存 */
    private void clearCacheInBackground(final ProgressDialog dialog) {
        // A new thread is started on each click, so repeated clicks start separate clearing tasks.
        new Thread(new CacheClearTask(this, dialog)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 删除指定目录
     * 
     * @param path
     *            文件绝对路径
     */
    final void deleteDirectory(String path) {
        // Returns without doing anything when the path does not exist or is a plain file.
        File dirFile = new File(path);
        //判断文件是否存在并且是否是文件夹
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        // Each entry is joined to the path with exactly one separator whether or not the path
        // already ends with one. For example, "/a/" + "b" and "/a" + "/" + "b" both give "/a/b".
        String[] tempList = dirFile.list();
        for (int i = 0; i < tempList.length; i++) {
            File temp;
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                //删除文件
                temp.delete();
            }
            if (temp.isDirectory()) {
                //递归删除子文件夹
                deleteDirectory(path + "/" + tempList[i]);
                //删除文件夹
                temp.delete();
            }
        }
        // The success message is logged even if some deletes returned false, since their results
        // are not checked.
        LogUtil.debug("clearCache", "clear success: " + path);
    }

    /** 清除临时书籍 */
    final void clearTempCatalog() {
        // Each key in "tempcatalog" names a catalog as parts joined by "##". Its value names the
        // file or folder to remove inside that catalog's directory.
        SharedPreferences sp = getSharedPreferences("tempcatalog", MODE_PRIVATE);
        Map<String, String> tempfile = (Map<String, String>) sp.getAll();
        Set<Entry<String, String>> entrys = tempfile.entrySet();
        try {
            Iterator<Entry<String, String>> entryIt = entrys.iterator();
            while (entryIt.hasNext()) {
                Entry<String, String> entry = entryIt.next();
                String[] names = entry.getKey().split("##");
                String value = entry.getValue();
                File deletefile = null;
                // A two-part key "a##b" deletes the row (a, null, b) and targets CATALOG_DIR +
                // "b/a/". A three-part key "a##b##c" deletes (a, c, b) and targets
                // NESTED_CATALOG_DIR + "b/c/a/".
                if (names.length < 3) {
                    CataLogDao.getInstance().deleteCatalog(names[0], null, names[1]);
                    deletefile = new File(AppConstants.CATALOG_DIR + names[1] + "/" + names[0] + "/");
                } else {
                    CataLogDao.getInstance().deleteCatalog(names[0], names[2], names[1]);
                    deletefile = new File(AppConstants.NESTED_CATALOG_DIR + names[1]
                            + "/" + names[2] + "/" + names[0] + "/");
                }
                // The catalog row is deleted even when no folder exists. The stored value is used
                // only once the folder is found: a directory target goes through
                // SignUtil.deleteFile, while a file uses File.delete.
                if (deletefile.exists()) {
                    deletefile = new File(deletefile, value + "");
                    if (deletefile.exists()) {
                        // An error while deleting one target is caught here, so the loop moves on
                        // to the next key. An exception outside this block, such as from a key
                        // without "##", ends the whole pass.
                        try {
                            if (deletefile.isDirectory()) {
                                SignUtil.deleteFile(deletefile);
                            } else {
                                deletefile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("", "");
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			ActivityNavigator.getInstance().finishActivity(this);
			ret = true;
			break;
		}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
    }

    @Override
    public void onResume() {
      // The label is refreshed on every resume, so changes to the "serverlist" preferences show up
      // when returning to this screen.
      refreshServerName();
      super.onResume();
    }

    /**
     * 服务器名字显示，判断通过SharedPreferences键值对取出的数字
     * 
     */
    private void refreshServerName() {
        // A server_index of 0, 1 or 2 picks the label directly. The default -1, used when nothing
        // was saved, and any other value fall through to comparing stored addresses.
        int index = getSharedPreferences("serverlist",
                MODE_PRIVATE).getInt("server_index", -1);
        if (index == 0) {
            statusText.setText("正用移动线路");
        } else if (index == 1) {
            statusText.setText("正用联通线路1");
        } else if (index == 2) {
            statusText.setText("正用联通线路2");
        } else {
            SharedPreferences sp = getSharedPreferences("serverlist",
                    MODE_PRIVATE);
            SharedPreferences sp2 = getSharedPreferences("serverlist",
                    MODE_PRIVATE);
            // Reads the first address of each of the three rows in use, defaulting to entry 0's
            // values when nothing was saved.
            String server0 = sp.getString("standby_server", ServerDefaults.SERVERS[0][0][0]);
            String server1 = sp.getString("standby_server1_0", ServerDefaults.SERVERS[0][1][0]);
            String server2 = sp.getString("standby_server2_0", ServerDefaults.SERVERS[0][2][0]);
            // An entry matches when all three addresses equal its "i00", "i10" and "i20" values,
            // each of which defaults to ServerDefaults. Entries are tried in the order 0, 1, 2,
            // and the mobile label is used when none matches. With nothing saved, entry 0 matches
            // through its defaults.
            boolean flag = server0.equals(sp2.getString("000",
                    ServerDefaults.SERVERS[0][0][0]))
                    && server1.equals(sp2.getString("010",
                            ServerDefaults.SERVERS[0][1][0]))
                    && server2.equals(sp2.getString("020",
                            ServerDefaults.SERVERS[0][2][0]));

            if (flag) {
                statusText.setText("正用移动线路");
            } else {
                boolean flag2 = server0.equals(sp2.getString("100",
                        ServerDefaults.SERVERS[1][0][0]))
                        && server1.equals(sp2.getString("110",
                                ServerDefaults.SERVERS[1][1][0]))
                        && server2.equals(sp2.getString("120",
                        		ServerDefaults.SERVERS[1][2][0]));
                if (flag2) {
                    statusText.setText("正用联通线路1");
                } else {
                    boolean flag3 = server0.equals(sp2.getString("200",
                            ServerDefaults.SERVERS[2][0][0]))
                            && server1.equals(sp2.getString("210",
                                    ServerDefaults.SERVERS[2][1][0]))
                            && server2.equals(sp2.getString("220",
                            		ServerDefaults.SERVERS[2][2][0]));
                    if (flag3) {
                        statusText.setText("正用联通线路2");
                    } else {
                        statusText.setText("正用移动线路");
                    }
                }
            }
        }
    }
    
	@Override
    public void onStop() {
		super.onStop();
    }
}
