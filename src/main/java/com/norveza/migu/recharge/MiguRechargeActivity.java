/*
 * Shows the Migu recharge screen: a MiguRechargeModeView for choosing and paying an amount, and a
 * text view with the ticket balance. The balance is first shown from the value
 * MiguBookTicketBalanceManager already holds. It is then fetched from the server on a worker
 * thread and shown again. The recharge view's setLoading callback starts the same server refresh
 * whenever it fires.
 */
package com.norveza.migu.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.controller.main.R;
import com.norveza.common.UrlDealer;
import com.norveza.migu.MiguBookTicketBalanceManager;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.MiguUrls;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.migu.MiguRechargeModeView;

/**
 * 咪咕充值页面
 */
public class MiguRechargeActivity extends ActionBarActivity {
    private MiguRechargeModeView rechargeView;
    private TextView balanceView;
    /**
     * Runs balance fetches off the UI thread; it must exist before initData, which uses it at
     * once.
     */
    private TaskManager mTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_migu_recharge);
        setTitle(getString(R.string.migu_recharge));

        mTaskManager = new TaskManager("MiguRechargeActivity");
        initViews();
        initData();
    }

    private void initViews() {
        rechargeView = (MiguRechargeModeView) findViewById(R.id.migu_recharge_view);
        balanceView = (TextView) findViewById(R.id.migu_recharge_balance);
        // Gives the recharge view the Migu choose-amount URL, account binding and URL handling it
        // calls out for.
        rechargeView.setCallExternalListener(new CallExternalListenerImpl() {
            @Override
            public String addMiguParams() {
                return MiguConfig.buildMiguUrl(MiguUrls.getChooseMoneyUrl());
            }

            @Override
            public void bindAccountManager(boolean isNeedToBind, final UserSessionAdapter sa) {
                MiguAccountManager.getInstance().bindAccount(isNeedToBind, new MiguAccountManager.FinishCallback() {
                    @Override
                    public void onFinish() {
                        // The session's VIP flag is turned on when the bind flow calls back.
                        sa.setVipEnabled(true);
                    }
                });
            }

            @Override
            public String getUrlDealer(String url) {
                return UrlDealer.getUrlDealer(url);
            }
        });
        rechargeView.bindLoadStateListener();
    }

    private void initData() {
        // load status: not update server
        loadBalance(false);
        // The held value is shown at once and replaced when the server fetch finishes.
        loadBalance(true);
        rechargeView.reloadRechargeHome();
        // setLoading ignores its argument: true and false both start a fresh server fetch.
        rechargeView.setRechargeListener(new PaymentFlowAdapter() {
            @Override
            public void setLoading(boolean loading) {
                // load status: update server
                loadBalance(true);
            }
        });
    }

    private void loadBalance(boolean updateServer) {
        if (updateServer) {
            mTaskManager.addTask(
                    new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData data) {
                            // fetchBalance runs on the worker thread; refreshBalance then posts
                            // the new value to the UI.
                            MiguBookTicketBalanceManager.getInstance().fetchBalance();
                            refreshBalance();
                            return null;
                        }
                    }).execute();
        } else {
            refreshBalance();
        }
    }

    private void refreshBalance() {
        // Posted with runOnUiThread because the call may come from the worker task, and views may
        // only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                balanceView.setText(
                        MiguBookTicketBalanceManager.getInstance().getCurrentBalance());
            }
        });
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, MiguRechargeActivity.class);
        ActivityNavigator.startActivity(activity, intent);
    }

    @Override
    protected void onDestroy() {
        if (rechargeView != null) {
            rechargeView.destroy();
        }
        super.onDestroy();
    }
}
