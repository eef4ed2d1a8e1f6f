/*
 * Holds the process-wide state of a recharge flow: the callback given to openRechargeModeActivity,
 * the result to hand back, and weak references to the activities opened along the way.
 * completeRecharge delivers the pending result to that callback once, then clears the registered
 * activities and resets the result code. finishAll closes the registered activities before
 * completing. The failure tips and reasons are static lists and outlive release, which only drops
 * the singleton.
 */
package com.norveza.payment.recharge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeManager {

    private static volatile RechargeManager instance = null;

    /**
     * Keyed by the activity's class, so only one instance per class is tracked, and a later
     * instance of the same class is ignored while the key exists.
     */
    private Map<String, WeakReference<Activity>> activityRefs = new HashMap<>();
    /**
     * The same object is passed to the callback and then reset, so a receiver that keeps it sees
     * result code 0 afterwards.
     */
    private RechargeResult pendingPayState = new RechargeResult();
    private static List<String> failTips = new ArrayList<>();
    private static List<String> failReasons = new ArrayList<>();
    private int rechargeType = 2;
    private RechargeModeCallback callback;

    static {
        // Runs when the class is first used and needs AppContext to be ready, and each list starts
        // with one default entry.
        failReasons.add(AppContext.getInstance().getResources().getString(R.string.recharge_fail_reason));
        failTips.add(AppContext.getInstance().getResources().getString(R.string.recharge_fail_tip));
    }
    private int payMode = 2;

    /**
     * Double-checked locking on the volatile field creates one instance. After release, the next
     * call creates a fresh one with empty state.
     */
    public static RechargeManager getInstance() {
        if (instance == null) {
            synchronized (RechargeManager.class) {
                if (instance == null) {
                    instance = new RechargeManager();
                }
            }
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * 接入方可以调用此接口提示用户充值
     * 接入方需实现RechargeModeCallback回调接口，并在充值或回调之后调用completeRecharge方法
     */
    public void openRechargeModeActivity(Activity activity, RechargeModeCallback callback) {
        // The callback is kept even when the activity cannot be started. The class is looked up by
        // name and started with request code 998.
        this.callback = callback;
        try {
            Class<?> clazz = Class.forName("com.norveza.recharge.RechargeModeActivity");
            ActivityNavigator.startActivityForResult(activity, new Intent(activity, clazz), 998);
            ActivityNavigator.applyTransition();
        } catch (Exception e) {
            LogUtils.error("openRechargeModeActivity", e.getMessage());
        }
    }

    public void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!activityRefs.containsKey(activity.getClass().toString())) {
            activityRefs.put(activity.getClass().toString(), new WeakReference<Activity>(activity));
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removes by class key, so it also drops the entry of another instance of the same class.
        if (activityRefs.containsKey(activity.getClass().toString())) {
            activityRefs.remove(activity.getClass().toString());
        }
    }

    public void setPendingPayState(RechargeResult payState) {
        pendingPayState = payState;
    }

    public void finishAll() {
        finishActivities(false);
        completeRecharge();
    }

    /**
     * Entries are not removed here, and cleared references and activities that are already
     * finishing are skipped. With the flag set, activities whose simple class name is
     * RechargeModeActivity stay open.
     */
    private void finishActivities(boolean retainRechargeModeActivity) {
        if (activityRefs == null || activityRefs.isEmpty()) {
            return;
        }
        for (Map.Entry<String, WeakReference<Activity>> entry : activityRefs.entrySet()) {
            WeakReference<Activity> activityRef = entry.getValue();
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    if (retainRechargeModeActivity) {
                        if (!TextUtils.equals("RechargeModeActivity", activity.getClass().getSimpleName())) {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 接入方支付成功或者支付回调之后，调用此接口
     */
    public void completeRecharge() {
        // Without a stored callback this does nothing, so a second call after completion neither
        // reports again nor resets state.
        if (callback != null) {
            callback.onRechargeComplete(pendingPayState);
            callback = null;
            resetState();
        }
    }

    /**
     * 关闭除RechargeModeActivity以外已登记的页面
     */
    public void finishActivitiesKeepRechargeMode() {
        finishActivities(true);
    }

    private void resetState() {
        if (activityRefs != null) {
            activityRefs.clear();
        }
        if (pendingPayState != null) {
            pendingPayState.setResultCode(0);
        }
    }

    public interface RechargeModeCallback {
        void onRechargeComplete(RechargeResult payState);
    }

    public static List<String> getFailTips() {
        return failTips;
    }

    /**
     * 设置支付失败时候的引导提示
     */
    public static void setFailTips(List<String> failTips) {
        // A null or empty list keeps the current tips. Otherwise the contents are replaced in
        // place, so lists returned earlier by getFailTips show the change.
        if (failTips == null || failTips.isEmpty()) {
            return;
        }
        RechargeManager.failTips.clear();
        RechargeManager.failTips.addAll(failTips);
    }

    public static List<String> getFailReasons() {
        return failReasons;
    }

    /**
     * 设置支付失败的原因
     */
    public static void setFailReasons(List<String> failReasons) {
        if (failReasons == null || failReasons.isEmpty()) {
            return;
        }
        RechargeManager.failReasons.clear();
        RechargeManager.failReasons.addAll(failReasons);
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public int getPayMode() {
        return payMode;
    }

    /**
     * 设置充值方式
     */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }
}
