/*
 * Stores server configuration values as strings in the "config" preference file and reads them
 * back with typed getters. saveConfigParams writes a whole map in one putStrings call, with each
 * key prefixed by the package name. The getters read the key exactly as passed, so a lookup must
 * use the prefixed form. getInt and getLong parse the stored string; getBoolean accepts fixed
 * spellings. All three return the default when the value is empty.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

/** 配置参数的保存与读取
 */
public class SoftConfigSpUtils {
    //以下仅为部分配置项key
    //本地扫描开关
    public static final String KEY_LOCAL_SCAN_SWITCH = "configParams_localScanSwitch";
    //分享有奖赛
    public static final String KEY_SHARE_COMMENT_SWITCH = "configParams_shareCommentSwitch";
    //签到横幅开关
    public static final String KEY_CHECKIN_BANNER_SWITCH = "configParams_checkinBannerSwitch";
    //作家端->原创模块开关 	（开:1,关:0）
    public static final String KEY_OGNV_WRITER_SWITCH = "configParams_ognvWritrerSwitch";
    public static final String KEY_OGNV_WRITER_CONTENT_MAX = "configParams_ognvWritrerContentMax";

    //作家端->	“作家PC端”开关	（开:1,关:0）
    public static final String KEY_WRITER_PC_SWITCH = "configParams_writerPcSwitch";

    //作家端->	咪咕书籍	（开:1,关:0）
    public static final String KEY_MIGU_BOOK = "configParams_miguBook";
    //阅读	离线神马小说阅读	（开:1,关:0）
    public static final String KEY_OFFLINE_SHENMA = "configParams_offlineShenma";
    //自动转化为神马内容标签	（开:1,关:0）
    public static final String KEY_CONVERT_SM_MARK = "configParams_convertSmMark";
    //咪咕服务端链接配置
    public static final String KEY_MIGU_SERVER_LINK = "configParams_miguServerLink";
    //手动检查更新咪咕小说最大数
    public static final String KEY_CHECK_MIGU_UPDATE_NUM = "configParams_checkMiguUpdateNum";
    //airuisdk
    public static final String KEY_AIRUI_SDK = "configParams_airuisdk";
    //兑换码检测
    public static final String KEY_CHECK_REDEEM_CODE = "configParams_checkRedeemCode";
    //服务端通知功能检查间隔时间
    public static final String KEY_MESSAGE_CHECK_INTERVAL = "configParams_messageCheckInterval";
    //分享文案
    public static final String KEY_SHARE_FONT = "configParams_shareFont";

    //每日限制阅读任务的字数
    public static final String KEY_READ_CHAPTER_TASK_LIMIT = "configParams_readChapterTaskLimit";
    //是否支持年度排行榜
    public static final String KEY_IS_SUPPORT_YEAR_RANK = "configParams_isSupportYearRank";
    //书架/书店版本
    public static final String KEY_BOOKSTORE_VERSION = "configParams_bookstoreVersion";
    //opengl版本
    public static final String KEY_OPENGL_STANDARD_TIME = "configParams_openglStandardTime";
    public static final String KEY_OPENGL_UPDATE_VERSION = "configParams_openglUpdateVersion";
    public static final String KEY_TIME = "configParams_time";

    //每天最多接收多少个推送
    public static final String KEY_PUSH_DAY_MAX = "configParams_pushDayMax";
    //评论标题字数
    public static final String KEY_COMMENT_TITLE_MAX = "configParams_commentTitleMax";
    //评论内容字数
    public static final String KEY_COMMENT_CONTENT_MAX = "configParams_commentContentMax";
    //回复字数
    public static final String KEY_COMMENT_REPLY_MAX = "configParams_commentReplyMax";

    //启动页图片
    public static final String KEY_START_IMG_URL= "configParams_startImgUrl";
    //“搜索”控件样式显示类型
    public static final String KEY_DISPLAY_SEARCH_TYPE = "configParams_displaySearchType";

    //快捷方式开关
    public static final String KEY_SHORTCUT_SWITCH = "configParams_shortcutSwitch";

    //签到
    public static final String KEY_CHECKIN_SWITCH = "configParams_checkinSwitch";




    private static String TAG = CommonUtils.formatTag("SoftConfigSpUtils");
    /**
     * For a KEY_ constant to match, packageName plus the server key must equal it. For example,
     * "configParams_" plus "localScanSwitch" gives KEY_LOCAL_SCAN_SWITCH. A null or empty map
     * writes nothing and only logs an error.
     */
    public static void saveConfigParams(String packageName, HashMap<String, String> configParams) {
        if (configParams != null && configParams.size() > 0) {
            Map<String,String> map = new HashMap<String,String>();
            for (Map.Entry<String,String> entry:configParams.entrySet()) {
                map.put(packageName + entry.getKey(),entry.getValue().toString());
            }
            PreferenceHelper.putStrings("config", map);
        }else {
            LogUtils.error(TAG,"save configParams error: map is empty");
        }

    }
    public static String getString(String key,String defValue){
        // Every getter goes through here, so all values come from the one "config" file.
        return PreferenceHelper.getString("config", key, defValue);
    }
    /**
     * A missing or empty value returns defValue. Any other text goes to Integer.valueOf, so
     * non-numeric or out-of-range text throws NumberFormatException instead of falling back.
     * Example: "30" gives 30, and "" gives defValue.
     */
    public static int getInt(String key,int defValue){
        String value = getString(key,"");
        int involuntary = defValue;
        if (!TextUtils.isEmpty(value)){
            involuntary = Integer.valueOf(value);
        }
        return involuntary;
    }
    /**
     * Same rule as getInt, with Long.valueOf, so a value such as "86400000" beyond int range still
     * parses.
     */
    public static long getLong(String key,long defValue){
        String value = getString(key,"");
        long involuntary = defValue;
        if (!TextUtils.isEmpty(value)){
            involuntary = Long.valueOf(value);
        }
        return involuntary;
    }
    /**
     * Accepts "1" or "true" as true and "0" or "false" as false, matched case-sensitively.
     * Anything else, including a missing value, keeps defValue and logs an error. So "TRUE" or
     * "yes" return the default.
     */
    public static boolean getBoolean(String key,boolean defValue){
        boolean flag = defValue;
        String value = getString(key,"");
        if ("1".equals(value)){
            flag = true;
        }else if ("0".equals(value)){
            flag = false;
        }else if (TextUtils.equals(Boolean.TRUE.toString(),value)){
            flag = true;
        }else if (TextUtils.equals(Boolean.FALSE.toString(),value)){
            flag = false;
        }else {
            LogUtils.error(TAG," error boolean value,(1:true ,0:false) but it is: " + value);
        }
        return flag;
    }
}
