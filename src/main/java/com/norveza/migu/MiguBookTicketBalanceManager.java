/*
 * Keeps the per-user Migu book-ticket balance in shared preferences and refreshes it from the
 * server. The refresh runs either asynchronously through a two-step TaskManager chain (network on
 * a worker thread, then storing and callback on the UI thread) or synchronously through
 * fetchBalance. Both paths bind the Migu account first, then save any returned balance with
 * saveBalance, which raises a pending flag when the stored value changes. Callers poll that flag
 * with consumeRefreshFlag, which clears it, while a second, separate flag is only set and read by
 * callers. The singleton is created lazily, and release drops it, so the next getInstance builds a
 * new one with both flags true again.
 */
package com.norveza.migu;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.request.BookTicketBalanceInfo;
import com.norveza.migu.request.BookTicketBalanceRequest;

/**
 * 书券信息管理类
 */
public class MiguBookTicketBalanceManager {
    private static final String DEFAULT_BALANCE = "0";
    private static final String TAG = "MiguBookTicketBalanceManager";
    private static MiguBookTicketBalanceManager instance;
    /**
     * True from construction, so the first consumeRefreshFlag after startup reports a change even
     * if nothing was saved yet.
     */
    private boolean ticketRefreshPending = true;
    private Context mContext;
    /**
     * Non-null only while a request chain is running; the chain's UI step resets it to null.
     */
    private TaskManager mTaskManager;
    private boolean bookTicketRefreshFlag = true;

    private MiguBookTicketBalanceManager() {
        this.mContext = NorvezaApplication.getAppContext();
    }

    public static synchronized MiguBookTicketBalanceManager getInstance() {
        if (instance == null) {
            instance = new MiguBookTicketBalanceManager();
        }
        return instance;
    }

    private String buildPrefKey(String uid) {
        // The key is the user id followed by a fixed suffix, giving each account its own entry; a
        // null id concatenates as the text "null".
        return uid + "key_migu_ticket_balance_info";
    }

    public String getCurrentBalance() {
        return getBalance(AccountUtils.getUserId());
    }

    public String getBalance(String uid) {
        String key = buildPrefKey(uid);
        String balance = PreferenceHelper.getString("com.norveza.controller_preferences", key, "");
        // A missing or empty entry reads as "0", so callers never get an empty balance.
        if (TextUtils.isEmpty(balance)) {
            balance = DEFAULT_BALANCE;
        }
        return balance;
    }

    public void saveBalance(String uid, String balance) {
        // Empty server values are ignored, which keeps the last stored balance.
        if (!TextUtils.isEmpty(balance)) {
            String oldBalance = getBalance(uid);
            // The comparison uses the value as read, where a missing entry counts as "0": saving
            // "0" for a user with nothing stored leaves the flag alone, while saving "5" sets it.
            if (!TextUtils.equals(oldBalance, balance)) {
                ticketRefreshPending = true;
            }
            String key = buildPrefKey(uid);
            PreferenceHelper.putString("com.norveza.controller_preferences", key, balance);
        }
    }
    
    /**
     * 用于判断余额是否改变。 若余额发生了改变，会变为true。
     * 读取后重置为false。
     * @return 余额是否发生过改变
     */
    public boolean consumeRefreshFlag() {
        boolean result = ticketRefreshPending;
        ticketRefreshPending = false;
        return result;
    }

    public void setBookTicketRefreshFlag(boolean bookTicketRefreshFlag) {
        this.bookTicketRefreshFlag = bookTicketRefreshFlag;
    }

    public boolean getBookTicketRefreshFlag() {
        return bookTicketRefreshFlag;
    }

    public void saveCurrentBalance(String balance) {
        saveBalance(AccountUtils.getUserId(), balance);
    }

    /**
     * 从服务器获取咪咕书券 获取完毕后，在UI线程执行callback.notifyUpdateActionBar(balance)方法，对于其他的ActionBar的显示。
     *
     * @param callback 实现该接口，可以获得书券获取事件的通知
     */
    public void requestBookTicketBalance(final MiguBalanceCallback callback) {
        LogUtils.error(TAG, " requestBookTicketBalance ");
        // Only one request runs at a time; a call made while one is in flight is dropped, and its
        // callback is not invoked.
        if (mTaskManager == null || mTaskManager.isFinished()) {
            // The user id is captured now, so the result is stored under the account that started
            // the request even if the user changes meanwhile.
            final String uid = AccountUtils.getUserId();
            mTaskManager = new TaskManager(CommonUtils.getTaskName("get_bookticket_balance"));
            mTaskManager
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            BookTicketBalanceRequest bookBalance = null;
                            if (bookBalance == null) {
                                bookBalance = new BookTicketBalanceRequest(mContext);
                            }
                            // Binding happens on the worker thread, before the balance request is
                            // sent.
                            MiguAccountManager.getInstance().bindAccountIfNeeded(false, false, null);
                            taskData.setResults(new Object[]{bookBalance.request()});
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData data) {
                            // Cleared first, so a new request can start even if the processing
                            // below throws.
                            mTaskManager = null;
                            // Starts from the stored balance, so the callback receives the cached
                            // value when the response or its result is missing or the cast fails.
                            String balance = getBalance(uid);
                            if (data.getResults() != null && data.getResults().length > 0) {
                                try {
                                    NetResponse<BookTicketBalanceInfo> response = (NetResponse<BookTicketBalanceInfo>) data
                                            .getResults()[0];
                                    if (response != null) {
                                        BookTicketBalanceInfo result = response.getResult();
                                        if (result != null) {
                                            balance = result.getBalance();
                                            saveBalance(uid, balance);
                                        }
                                        LogUtils.error(TAG, " mBookTicketBalance = " + balance);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Placed in finally, so the callback fires whenever the worker
                                    // produced a result array, including after an exception here.
                                    if (callback != null) {
                                        callback.onBalance(balance);
                                    }
                                }
                            }
                            return data;
                        }
                    }).execute();
        }
    }

    /**
     * 同步方法获取书券余额
     *
     * @return 书券余额
     */
    public String fetchBalance() {
        // Runs the network request on the calling thread and blocks it; the stored balance is
        // returned if the request yields nothing or throws.
        String uid = AccountUtils.getUserId();
        String balance = getBalance(uid);
        try {
            BookTicketBalanceRequest bookBalance = null;
            if (bookBalance == null) {
                bookBalance = new BookTicketBalanceRequest(mContext);
            }
            MiguAccountManager.getInstance().bindAccountIfNeeded(false, false, null);
            NetResponse<BookTicketBalanceInfo> response = bookBalance.request();
            if (response != null) {
                BookTicketBalanceInfo result = response.getResult();
                if (result != null) {
                    balance = result.getBalance();
                    saveBalance(uid, balance);
                }
                LogUtils.error(TAG, " mBookTicketBalance = " + balance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balance;
    }

    public static synchronized void release() {
        // Only drops the reference; a task chain that is already running keeps going and still
        // writes its result to preferences.
        if (instance != null) {
            instance = null;
        }
    }
}
