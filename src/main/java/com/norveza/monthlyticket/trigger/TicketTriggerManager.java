/*
 * Keeps one cached trigger record per user and day for recommend and month tickets, loaded from
 * preferences as JSON. It resets that record when the date or the user differs from what is
 * stored. It decides whether trigger data must still be appended. When nothing is left to append,
 * it uploads the record once per user and day on a worker thread and saves success under a
 * "uid_date" key. It also builds the month-ticket toast with a highlighted count and the rank
 * label shown for a book.
 */
package com.norveza.monthlyticket.trigger;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.SendMonthTicketInfo;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.TipsToast;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.monthlyticket.trigger.core.AppendTriggerTask;
import com.norveza.monthlyticket.trigger.core.BookTriggerTask;
import com.norveza.monthlyticket.trigger.core.TicketTriggerData;
import com.norveza.monthlyticket.trigger.core.VoteTriggerTask;
import com.norveza.monthlyticket.vote.VoteMonthTicketDialog;
import com.norveza.monthlyticket.vote.rank.VoteRankData;
import com.norveza.skin.resource.SkinDrawables;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 月票同人推荐票触发数据管理类
 */

public class TicketTriggerManager {

    public static final int TRIGGER_TYPE_APPEND = 0;
    public static final int TRIGGER_TYPE_UPLOAD = 1;
    public static final int TRIGGER_TYPE_CHECK = 2;
    public static final int TRIGGER_TYPE_BOOK = 3;

    /**
     * Single shared instance. clearTriggerData sets it back to null, so the next getInstance
     * builds a fresh instance with an empty cache that reloads from preferences.
     */
    private static TicketTriggerManager sInstance;

    /**
     * When set, this user's id replaces the account's current user id in getUserId.
     */
    private static UserInfo sUserInfo;

    /**
     * A non-empty value replaces today's formatted date in getCurrentDate.
     */
    private static String sDateOverride; // 用于切换日期

    /**
     * Lazily filled by loadTriggerData and then reused; it is not reread until the instance is
     * replaced.
     */
    private TicketTriggerData ticketTriggerData;
    private final Object triggerDataLock = new Object();

    private TicketTriggerManager() {
    }

    public static TicketTriggerManager getInstance() {
        if (sInstance == null) {
            synchronized (TicketTriggerManager.class) {
                if (sInstance == null) {
                    sInstance = new TicketTriggerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The date check wins: if a stored date exists and differs from today, the stored data is
     * wiped (clearTriggerData(false)) and a blank record gets today's date. Only when the date
     * matches or is empty does a changed user id reset the cache (clearTriggerData(true)). The
     * record is then reloaded under the new user's key and stamped with that id. The new date or
     * uid is set in memory only.
     */
    public static TicketTriggerData getTriggerData() {
        TicketTriggerData triggerData = getInstance().loadTriggerData();
        String currentDate = getInstance().getCurrentDate();
        if (!TextUtils.isEmpty(triggerData.getDate())
                && !currentDate.equals(triggerData.getDate())) {
            getInstance().clearTriggerData(false);
            triggerData = getInstance().loadTriggerData();
            triggerData.setDate(currentDate);
        } else {
            String userId = getInstance().getUserId();
            if (!TextUtils.isEmpty(triggerData.getUid()) && !userId.equals(triggerData.getUid())) {
                getInstance().clearTriggerData(true);
                triggerData = getInstance().loadTriggerData();
                triggerData.setUid(userId);
            }
        }
        return triggerData;
    }

    /**
     * Does nothing for null info. Logs "mtts" when shown; a tap opens the vote dialog and logs
     * "mttc". The context is cast to Activity on click, so it must be one.
     */
    public static void showMonthTicketToast(final Context context, SendMonthTicketInfo sendMonthTicketInfo,
                                            final String bookId) {
        if (sendMonthTicketInfo != null) {
            TipsToast.Builder builder = new TipsToast.Builder(context);
            builder.setTitle(context.getString(R.string.vote_month_ticket_toast))
                    .setMessage(buildHighlightedMessage(sendMonthTicketInfo.message, sendMonthTicketInfo.num))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new VoteMonthTicketDialog((Activity) context, bookId).show();
                            StatisticsAgent.onEvent("ReadActivity", "mttc");
                        }
                    });
            StatisticsAgent.onEvent("ReadActivity", "mtts");
            builder.show();
        }
    }

    /**
     * Only the first "%s" is coloured, though every occurrence is replaced. For example, "You got
     * %s tickets" with "3" gives index 8 and end 9, so "3" is coloured. Content without "%s" is
     * returned unchanged.
     */
    public static CharSequence buildHighlightedMessage(String content, String param) {
        CharSequence result = content;
        int index = content.indexOf("%s");
        if (index != -1) {
            int endIndex = index + param.length();
            String formattedMsg = content.replace("%s", param);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(formattedMsg);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(SkinDrawables.getColor(R.color.c9_1)),
                    index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            result = spannableStringBuilder;
        }
        return result;
    }

    private String getCurrentDate() {
        return TextUtils.isEmpty(sDateOverride)
                ? DateFormatUtils.getDateFormat(DateFormatUtils.DateFormatType.FORMAT_5)
                .format(new Date(System.currentTimeMillis()))
                : sDateOverride;
    }

    /**
     * 用于切换日期.
     *
     * @param dateStr 日期
     */
    public static void setDateOverride(String dateStr) {
        TicketTriggerManager.sDateOverride = dateStr;
    }

    public String getUserId() {
        // An explicitly set UserInfo takes priority over the logged-in account.
        return sUserInfo == null ? AccountUtils.getCurrentUserId() : sUserInfo.getUserId();
    }

    public static void setUserInfo(UserInfo userInfo) {
        TicketTriggerManager.sUserInfo = userInfo;
    }

    @SuppressWarnings("unchecked")
    private TicketTriggerData loadTriggerData() {
        if (ticketTriggerData == null) {
            synchronized (triggerDataLock) {
                String value = PreferenceHelper.getString("config",
                        "key_ticket_trigger_data_prefix_" + getUserId(), "");
                try {
                    ticketTriggerData = new Gson().fromJson(value, TicketTriggerData.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (ticketTriggerData == null) {
                    ticketTriggerData = new TicketTriggerData();
                }
            }
        }
        return ticketTriggerData;
    }

    /**
     * The upload record is a JSON map keyed by "uid_date", such as "42_" plus today's date, that
     * reads true after a successful upload. A missing or empty preference gives false.
     * getTriggerData may reset the cached record before the key is built.
     */
    public static boolean isUploadResultSaved() {
        String value = PreferenceHelper.getString("config",
                "key_ticket_data_upload_result", "");
        Map<String, Boolean> uploadResultMap = null;
        try {
            uploadResultMap = new Gson().fromJson(value, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (uploadResultMap == null) {
            return false;
        } else {
            TicketTriggerData triggerData = TicketTriggerManager.getTriggerData();
            Boolean result = uploadResultMap.get(triggerData.getUid() + "_" + triggerData.getDate());
            return result != null ? result : false;
        }
    }

    /**
     * Returns true while the trigger data still wants appending. Otherwise it starts an upload if
     * none is recorded for this user and day, and returns false.
     */
    public static boolean isNeedToTriggerAppendData(int triggerType) {
        boolean needToSetParam = getTriggerData().isNeedToTriggerAppendData(triggerType);
        if (needToSetParam) {
            return true;
        }
        boolean uploadResultSaved = isUploadResultSaved();
        if (!uploadResultSaved) {
            uploadTriggerData();
        }
        return false;
    }

    public static void appendTriggerData(@NonNull String key, @NonNull String uid, @NonNull String messageKey) {
        // Any empty argument skips the append task silently.
        boolean isValid = !TextUtils.isEmpty(key) && !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(messageKey);
        if (isValid) {
            new AppendTriggerTask(key, uid, messageKey).execute();
        }
    }

    public static void triggerBookData(String bookId) {
        new BookTriggerTask(bookId).execute();
    }
    
    public static void triggerVoteData(String bookId) {
        new VoteTriggerTask(bookId).execute();
    }

    /**
     * Empties the in-memory record and drops the singleton. When isLogout is false, it also blanks
     * the stored JSON under the current user id. The upload record is cleared in both cases.
     */
    public void clearTriggerData(boolean isLogout) {
        TicketTriggerData triggerData = loadTriggerData();
        triggerData.clear();
        sInstance = null;
        // 为 true 时保留本地缓存的触发数据
        if (!isLogout) {
            PreferenceHelper.putString("config",
                    "key_ticket_trigger_data_prefix_" + getUserId(), "");
        }
        // 清除上传成功的记录
        PreferenceHelper.putString("config",
                "key_ticket_data_upload_result", "");
    }

    @SuppressWarnings("all")
    public static void uploadTriggerData() {
        if (!isUploadResultSaved()) {
            // Snapshot taken before the task runs, so the saved key uses this uid and date even if
            // the record changes meanwhile.
            final TicketTriggerData triggerData = getTriggerData();
            if (triggerData.isNeedToTriggerUpload()) {
                new TaskManager("RecommendTicketDataUpload")
                        .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public TaskData onExecute(TaskData taskData) {
                                NetRequestTask uploadTask = new TicketUploadTask();
                                // syncRequest blocks, which is why this runs as a WORK_THREAD
                                // task.
                                NetResponse result = uploadTask.syncRequest();
                                if (result.getCode() == 200) {
                                    // 保存当前天的上传记录
                                    Map<String, Boolean> resultMap = new HashMap<>();
                                    // A fresh map replaces the whole stored record, so only the
                                    // latest user and day stays marked as uploaded.
                                    resultMap.put(triggerData.getUid() + "_" + triggerData.getDate(), true);
                                    PreferenceHelper.putString("config",
                                            "key_ticket_data_upload_result", new Gson().toJson(resultMap));
                                }
                                return taskData;
                            }
                        }).execute();
            }
        }
    }

    public static int getReadChapterTaskLimit() {
        // Remote config value with a default of 10 when not configured.
        return SoftConfigSpUtils.getInt("configParams_readChapterTaskLimit", 10);
    }

    /**
     * 获取当前书籍的排行显示文案
     *
     * @param rankData 排行数据
     * @return 排行展示文案
     */
    public static String getRankDisplayText(VoteRankData rankData) {
        // A missing, non-numeric, zero or negative rank shows the no-rank text. Otherwise the
        // original string is returned as is, so "05" stays "05".
        String rankNum = rankData.getRank();
        int rankValue = 0;
        if(!TextUtils.isEmpty(rankNum)) {
            try {
                rankValue = Integer.parseInt(rankNum);
            } catch (NumberFormatException e) {

            }
        }
        return rankValue <= 0 ? AppContext.getContext().getString(R.string.recommend_ticket_dialog_no_rank)
                :rankData.getRank();
    }
}
