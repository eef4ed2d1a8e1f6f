/*
 * Runs one-time data migrations after the app detects it was upgraded. checkUpgrade asks
 * AppSettings whether the version changed; if so it calls upgrade, then records the new version
 * code and creates a launcher shortcut unless one is already flagged or found. upgrade resets a
 * few user settings, then applies a fixed sequence of steps, each gated by AppSettings.isOlderThan
 * with its own marker and separated by TimeTrackUtils records for timing. updateAutoBuyState is
 * one such step that rewrites per-book purchase flags.
 */
package com.norveza.service.update;

import android.content.Context;
import android.content.Intent;

import com.aliwx.android.timetrack.TimeTrackUtils;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.SplashActivity;
import com.norveza.android.utils.ShortcutUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.android.utils.preference.PreferenceMigrator;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.config.ConfigLoader;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.database.dao.impl.WriterInfoDao;
import com.norveza.database.migration.DatabaseMigration;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.ModelCheck;
import com.norveza.writer.label.LabelDataHelper;
import com.norveza.y4.cache.ChapterCacheCleaner;
import com.norveza.y4.comics.ComicsUpgrader;
import com.norveza.y4.common.config.ReadConfigManager;

import java.util.List;

/**
 * 执行清数据等升级程序操作
 * 
 */

public  class  UpgradeHandler {

	/**
	 * Static synchronized, so concurrent callers queue on the class lock and only one runs the
	 * migrations at a time; if upgrade throws, updateVersionCode is never reached.
	 */
	public synchronized static void checkUpgrade() {
		TimeTrackUtils.record("UpgradeHandler.checkUpgrade.BEGIN");
		final Context context = NorvezaApplication.getContext();
		boolean isUpgrade = AppSettings.isVersionUpgraded();
		if(isUpgrade) {
			upgrade(context);
			// 更新版本号
			AppSettings.updateVersionCode();
			// 创建桌面快捷方式
			if (!AppSettings.isShortcutCreated() && !ShortcutUtils.hasShortcut(context, context.getString(R.string.app_name))) {
				ShortcutUtils.addShortcut(context, R.string.app_name, R.drawable.icon, Intent.ACTION_MAIN, SplashActivity.class.getName(), null, null, 0);
				// The flag is set right after adding, so later upgrades skip the shortcut even if
				// the user has since removed it.
				AppSettings.setShortcutCreated();
			}
		}
		TimeTrackUtils.record("UpgradeHandler.checkUpgrade.END", "#Milestone#");
	}

	/**
	 * 升级
	 * @param context
	 */
	private static void upgrade(Context context){
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.BEGIN");
		// These resets run on every upgrade whatever the previous version was; only the steps
		// after them are gated.
		AppSettings.setFirstStart(false);
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.1");
		MonthTicketStore.setMonthTicketFlag(context, false);
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.1.1");
		//用户名置空
		AccountUtils.setUserName("");
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.1.2");

		// When the first isOlderThan holds the second is not checked, so migrateGuestData and
		// DatabaseMigration.migrate never both run in one upgrade.
		if (AppSettings.isOlderThan("140422")) {
			// 所有游客数据合并到最新游客账户下
			AccountManager.getInstance().migrateGuestData(NorvezaApplication.getContext());
		} else if (AppSettings.isOlderThan("141030")) {
			DatabaseMigration.migrate();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.2");

		// From here each step is an independent if, so an old install runs every later step whose
		// marker matches, in the listed order.
		if (AppSettings.isOlderThan("150414")) {
			List<BookMarkInfo> list = BookMarkInfoDao.getInstance().getinitBookShefBookMarkList();
			BookMarkInfoDao.getInstance().initBookMarkInfoAddTime(list);
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.3");
		if(AppSettings.isOlderThan("150720")){
			ReadConfigManager.getInstance(context).setTtsConfigReset(Boolean.TRUE);
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.4");
		if (AppSettings.isOlderThan("150818")) {
			updateAutoBuyState();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.5");
		if (AppSettings.isOlderThan("151230")) {
			BookMarkInfoDao.getInstance().changeBookMarkInfoUpdateTime();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.6");

		if (AppSettings.isOlderThan("160120")){
			ConfigLoader.reload();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.7");
		if (AppSettings.isOlderThan("160518")) {
			// 把原来的标签数据升级成下拉好使的数据
			WriterInfoDao.getInstance().upgradeLabelInfo();
			new LabelDataHelper().upgradeLabels();

			PreferenceMigrator.migrate();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.8");
		if (AppSettings.isOlderThan("160715")) {
			List<BookInfoBean> beanList = BookInfoProvider.getInstance().getNorvezaBookInfoList();
			// A null or empty list skips the loop; otherwise each book gets update-catalog value 2
			// and is saved back one at a time.
			if(beanList != null && beanList.size() > 0){
				for (BookInfoBean bookInfoBean : beanList) {
					LogUtils.d("UpgradeHandler", "update book catalog:"+ bookInfoBean.getBookName());
					bookInfoBean.setUpdateCatalog(2);
					BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
				}
			}
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.9");
		if (AppSettings.isOlderThan("161125")) {
			//用于更新默认的tts
			ReadConfigManager instance = ReadConfigManager.getInstance(NorvezaApplication.getContext());
			instance.setTtsType(1);
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.10");
		if(AppSettings.isOlderThan("161229")){
			PreferenceHelper.clear("APIDOMAINS");
			LogUtils.w("UpgradeHandler", "appInfo data need update so delete old data");
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.11");
		if(AppSettings.isOlderThan("170428")){
			//集中删除模块内容，等待重新下载
			ModelCheck.clearModules();
			FontInfoDownloadDao.getInstance().resetFontUpdateTime();

			//删除原来阅读下载的章节内容
			ChapterCacheCleaner.clear();
		}
		TimeTrackUtils.record("UpgradeHandler.onUpgrade.12");
		if (AppSettings.isOlderThan("170615")) {
			ReadConfigManager instance = ReadConfigManager.getInstance(context);
			boolean read_config_v380 = instance.isOldSizeConfig();
			if(read_config_v380){
				int oldPosition = instance.getTextSizePosition();
				// Applies only when isOldSizeConfig reports the old configuration; for example,
				// stored position 3 becomes 6.
				int newSizePosition = oldPosition*2;
				LogUtils.w("UpgradeHandler", "oldPosition="+ oldPosition + ",newSizePosition="+ newSizePosition);
				instance.setTextSizePosition(newSizePosition);
			}
		}

		if(AppSettings.isOlderThan("170831")){
			ComicsUpgrader.upgrade();
		}

		TimeTrackUtils.record("UpgradeHandler.onUpgrade.END");
	}
    
    /**
     * Maps auto-buy state to the pair (checkbox, state): 0 gives (1, 0), 1 gives (1, 1), 2 gives
     * (0, 0). Any other state keeps both values as loaded, yet every book in the list is still
     * written back through updateAutoBuyBookState with its user and book ids.
     */
    private static void updateAutoBuyState(){
    	List<BookInfoBean> beanList = BookInfoProvider.getInstance().getNorvezaBookInfoList();
		if(beanList != null && beanList.size() > 0){
			for (BookInfoBean bookInfoBean : beanList) {
				if(bookInfoBean.getBookAutoBuyState() == 0){
					bookInfoBean.setBuyCheckboxSelectState(1);
					bookInfoBean.setBookAutoBuyState(0);
				}else if(bookInfoBean.getBookAutoBuyState() == 1){
					bookInfoBean.setBuyCheckboxSelectState(1);
					bookInfoBean.setBookAutoBuyState(1);
				}else if(bookInfoBean.getBookAutoBuyState() == 2){
					bookInfoBean.setBuyCheckboxSelectState(0);
					bookInfoBean.setBookAutoBuyState(0);
				}
				BookInfoProvider.getInstance().updateAutoBuyBookState(bookInfoBean.getUserId(), bookInfoBean.getBookId(), bookInfoBean.getBookAutoBuyState(), bookInfoBean.getBuyCheckboxSelectState());
			}
		}
    }
}
