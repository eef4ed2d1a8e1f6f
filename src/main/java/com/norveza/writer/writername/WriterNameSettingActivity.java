/*
 * Screen where a writer enters a pen name and an optional QQ number, checks them locally, and
 * submits them through WriterNameSubmitter. The result comes back to handleMessage through the
 * UiHandler; a successful check either shows recommended names, opens a real-name dialog, or
 * finishes the screen with RESULT_OK. start packs the intent extras that onCreate reads, and the
 * save button is enabled once the name field has text. Picking a recommended name fills the field,
 * and the screen remembers the pick so it can report which kind of name was saved.
 */
package com.norveza.writer.writername;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.ui.emoji.EmojiInputFilter;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.writer.upgrade.WriterUpgradeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置笔名页
 */
public class WriterNameSettingActivity extends ActionBarActivity implements
        TextWatcher, AdapterView.OnItemClickListener,
        UiHandler.HandlerCallback {

    private static final String TAG = "WriterNameSettingActivity";

    /**
     * Id of the save action in the action bar; onOptionsMenuItemSelected matches on it.
     */
    private static final int SAVE_MENU_ID = 1127;

    /**
     * 笔名的允许最小长度
     */
    private static final int MIN_WRITERNAME_LENGTH = 2;

    /**
     * 笔名的允许最大长度
     */
    private static final int MAX_WRITERNAME_LENGTH = 12;

    /**
     * 审核状态：审核不通过
     */
    private static final int STATE_FAILED = 1;
    private static final int STATE_PASSED = 2;

    private int localBookId;

    private EmojiconEditText nameEdit;
    private EditText qqEdit;
    private TextView limitTipView;
    private TextView recommendTipView;
    private ListView recommendListView;
    private View recommendHeaderView;

    private WriterNameSubmitter submitter;

    private RecommendNameAdapter recommendAdapter;

    private ActionMenuItem saveMenuItem;

    private List<ActionDialogItem> attestationItems;

    /**
     * Holds the name last read from the field, picked from the list, or passed in by the intent;
     * onCreate clears it unless the intent says the review failed.
     */
    private String writerName;
    private String qqNumber;

    /**
     * Review state passed in by start; 0 when the extra is absent.
     */
    private int checkState;

    /**
     * Handed to the submitter; its messages reach handleMessage through the HandlerCallback
     * interface.
     */
    private UiHandler mHandler = new UiHandler(this);

    /**
     * Name picked from the list, empty when none; together with isRecommendSelected it tells a
     * saved recommended name from a typed one.
     */
    private String selectedRecommendName = "";
    private boolean isRecommendSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writer_name_view);
        setTitle(getString(R.string.writer_writername_setting));
        nameEdit = (EmojiconEditText) findViewById(R.id.writer_name_edit);
        // 审核状态的提示
        recommendTipView = (TextView) findViewById(R.id.writer_name_recommend_tip);
        // 推荐列表
        recommendListView = (ListView) findViewById(R.id.writer_name_recommend_listview);
        // 笔名规则的提示
        limitTipView = (TextView) findViewById(R.id.writer_name_edit_limit_tip);
        limitTipView.setText(getString(R.string.writer_name_edit_rule, MIN_WRITERNAME_LENGTH,
                MAX_WRITERNAME_LENGTH));

        submitter = new WriterNameSubmitter();
        recommendAdapter = new RecommendNameAdapter(this);

        recommendHeaderView = LayoutInflater.from(this).inflate(
                R.layout.item_writer_recommend_name_header, null);
        // The header is added before setAdapter and cannot be selected, so the first name sits at
        // list position 1.
        recommendListView.addHeaderView(recommendHeaderView, null, false);
        recommendListView.setAdapter(recommendAdapter);
        recommendListView.setOnItemClickListener(this);

        localBookId = getIntent().getIntExtra("localBookId", -1);

        // The emoji filter receives the maximum length, and any special character it reports
        // raises a toast.
        nameEdit.setFilters(new InputFilter[]{
                new EmojiInputFilter(
                        MAX_WRITERNAME_LENGTH,
                        new EmojiInputFilter.OnSpecialCharListener() {

                            @Override
                            public void onSpecialChar() {
                                ToastUtils
                                        .showToast(getString(R.string.writer_edit_enter_special_char));
                            }
                        })});

        nameEdit.addTextChangedListener(this);

        qqEdit = (EditText) findViewById(R.id.writer_qq_edit);

        // 笔名审核状态
        checkState = getIntent().getIntExtra("checkState", 0);
        // 当前笔名
        writerName = getIntent().getStringExtra("writerName");
        LogUtils.d(TAG, "笔名审核状态：" + checkState + ",笔名：" + writerName);
        // Only state 1 shows the server's reason; any other state clears writerName and shows a
        // hint built from the user's id.
        if (checkState == STATE_FAILED) {
            // 审核未通过时，显示失败提示
            String failedMsg = getIntent().getStringExtra("writerNameFailMsg");
            if (!TextUtils.isEmpty(failedMsg)) {
                recommendTipView.setVisibility(View.VISIBLE);
                String topTip = getString(R.string.writer_name_fail_top_tip);
                String sourceString = topTip
                        + getString(R.string.writer_name_fail_tip, failedMsg);
                SpannableString spanStr = new SpannableString(
                        sourceString);
                // Two spans split one string: the first styles the top tip, the second the reason.
                // For a top tip of 4 characters and a full text of 10, they cover 0 to 4 and 4 to
                // 10.
                spanStr.setSpan(new TextAppearanceSpan(this,
                        R.style.writer_name_fail_top_tip), 0, topTip.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new TextAppearanceSpan(this,
                                R.style.writer_name_fail_bottom_tip), topTip.length(),
                        sourceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                recommendTipView.setText(spanStr);
            }
            nameEdit.setHint(getString(R.string.writer_name_edit_null_tip));
        } else {
            // 其他状态显示默认提示
            writerName = null;
            nameEdit.setVisibility(View.VISIBLE);
            UserInfo info = AccountManager.getInstance().getCurrentUserInfo();
            nameEdit.setHint(getString(R.string.writer_name_tip)
                    + info.getUserId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header row, so the first name is at list position 1 and adapter index
        // 0.
        writerName = (String) recommendAdapter.getItem(position - 1);
        nameEdit.setText(writerName);
        recommendListView.setVisibility(View.GONE);
        recommendTipView.setVisibility(View.INVISIBLE);
        // These follow setText because setText fires afterTextChanged with the old selection;
        // setting them afterwards makes the new pick count as selected.
        selectedRecommendName = writerName;
        isRecommendSelected = true;
        StatisticsAgent.onEvent("WriterEditActivity", "wr_cr_n22");
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        super.onCreateOptionsMenuItems(bar);
        saveMenuItem = new ActionMenuItem(this, SAVE_MENU_ID,
                getString(R.string.writer_top_right_save_title));
        saveMenuItem.setAlwaysShow(true);
        // Save starts disabled; afterTextChanged turns it on once the name field has text.
        saveMenuItem.setEnabled(false);
        bar.addMenuItem(saveMenuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == SAVE_MENU_ID) {
            // Checks run in order: empty name, length, QQ, network; only when all pass is the
            // progress dialog shown and the request sent. A trimmed name of 2 to 12 characters
            // passes, so "ab" is sent and "a" is refused.
            writerName = String.valueOf(nameEdit.getText()).trim();
            qqNumber = qqEdit.getText().toString().trim();
            NetworkUtils.setSoftInputVisible(this, false);
            // 检查输入
            if (TextUtils.isEmpty(writerName)) {
                ToastUtils.showToast(getString(R.string.writer_name_edit_null_tip));
            } else {
                int length = writerName.length();
                if (length < MIN_WRITERNAME_LENGTH
                        || length > MAX_WRITERNAME_LENGTH) {
                    ToastUtils.showToast(getString(R.string.writer_name_input_over_limit,
                                    MIN_WRITERNAME_LENGTH, MAX_WRITERNAME_LENGTH));
                } else {
                    if (isQqValid(qqNumber)) {
                        // 校验通过
                        if (!NetworkUtils.isNetworkConnected(this)) {
                            ToastUtils
                                    .showToast(getString(R.string.net_error_text));
                        } else {
                            // The dialog stays up until handleMessage receives what 1 or 10006.
                            showProgressDialog(getString(R.string.payform_submiting));
                            submitter.submit(writerName, qqNumber, mHandler);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or null QQ counts as valid since it is optional; otherwise the trimmed text must be
     * at least five digits, so "12345" passes while "1234" or "12a45" fails and shows a toast.
     */
    private boolean isQqValid(String str) {
        final int MIN_LENGTH = 5;
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
            if (str.length() < MIN_LENGTH || !TextUtils.isDigitsOnly(str)) {
                ToastUtils.showToast(getString(R.string.writer_name_qq_error));
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        // Both handled codes close the progress dialog first; what 1 carries a WriterNameResult
        // and 10006 carries nothing.
        switch (msg.what) {
            case 1:
                dismissProgressDialog();
                WriterNameResult result = (WriterNameResult) msg.obj;
                if (result == null) {
                    return;
                }
                // A top-level state other than 200 only shows the server's message.
                if (result.getState() == WriterNameResult.STATE_OK) {
                    handleCheckResult(result);
                } else {
                    ToastUtils.showToast(result.getMessage());
                }
                break;
            case 10006:
                dismissProgressDialog();
                ToastUtils.showToast(getString(R.string.writer_submit_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Builds three dialog rows: a title naming the current field text, then the rows the listener
     * handles at positions 1 and 2.
     */
    private void buildAttestationItems(Context context) {
        writerName = String.valueOf(nameEdit.getText());
        attestationItems = new ArrayList<ActionDialogItem>();
        attestationItems.add(new ActionDialogItem(0,
                context.getString(R.string.writer_name_attestition_top_tip, writerName), true));
        attestationItems.add(new ActionDialogItem(1, context
                .getString(R.string.writer_name_attestition_input), true));
        attestationItems.add(new ActionDialogItem(1, context.getString(
                R.string.writer_name_attestition_change), false));
    }

    /**
     * 显示认证弹框
     */
    public void showAttestationDialog(final Context context) {
        // Items are built once and cached, so later dialogs keep the name that was in the field
        // the first time.
        if (attestationItems == null) {
            buildAttestationItems(context);
        }
        new ActionDialogBuilder(context).setItems(attestationItems)
                .setListener(new ActionDialogListener() {

                    @Override
                    public void onItemClick(int position, ActionDialogItem item) {
                        // Positions follow the item order: 1 launches WriterUpgradeActivity, 2
                        // only logs an event, and the title at 0 does nothing.
                        switch (position) {
                            case 1:
                                // 点击了实名认证
                                WriterUpgradeActivity.launch(WriterNameSettingActivity.this, "", "");
                                break;
                            case 2:
                                // 点击了重新输入笔名
                                StatisticsAgent
                                        .onEvent("WriterEditActivity",
                                                "wr_n_r8");
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    /**
     * 处理笔名的检查结果
     */
    private void handleCheckResult(WriterNameResult result) {
        // Review codes other than 201, 202 and 200 change nothing on screen, since the progress
        // dialog is already gone.
        int code = result.getReviewInfo().getCode();
        if (code == WriterNameResult.CODE_RECOMMEND) {
            recommendTipView.setVisibility(View.VISIBLE);
            recommendListView.setVisibility(View.VISIBLE);
            // The adapter only takes the reference, so notifyDataSetChanged is what redraws the
            // list.
            recommendAdapter.setRecommendNames(result.getRecommendNames());
            recommendAdapter.notifyDataSetChanged();
            StatisticsAgent.onEvent("WriterEditActivity",
                    "wr_s_r_n21");
        } else if (code == WriterNameResult.CODE_ATTESTATION) {
            showAttestationDialog(this);
        } else if (code == WriterNameResult.STATE_OK) {
            // isRecommendSelected is true only while the saved text still equals the picked name,
            // which decides which of the two events is logged.
            if (isRecommendSelected) {
                // 使用推荐笔名时的统计
                StatisticsAgent.onEvent("WriterEditActivity",
                        "wr_ars71");
            } else {
                // 使用自行输入笔名时的统计
                StatisticsAgent.onEvent("WriterEditActivity",
                        "wr_n_s7");
            }
            selectedRecommendName = "";
            isRecommendSelected = false;
            ToastUtils
                    .showToast(getString(R.string.writer_name_setting_success));
            // Tells the activity that called start that the name was accepted.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 103 also closes this screen with RESULT_OK, passing the outcome
        // on to its own caller.
        if (requestCode == 103
                && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The extra keys here must match those onCreate reads; id is stored as localBookId, and the
     * result returns to activity under requestCode.
     */
    public static void start(Activity activity, int id,
                             int checkState, String writerName, String failedMsg, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("localBookId", id);
        intent.putExtra("checkState", checkState);
        intent.putExtra("writerName", writerName);
        intent.putExtra("writerNameFailMsg", failedMsg);
        intent.setClass(activity, WriterNameSettingActivity.class);
        ActivityNavigator.startForResult(activity, intent, requestCode);
        StatisticsAgent.onEvent("WriterEditActivity",
                "wr_esn20");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The menu item exists only after onCreateOptionsMenuItems, so edits made before that are
        // ignored.
        if (saveMenuItem != null) {
            if (TextUtils.isEmpty(s)) {
                saveMenuItem.setEnabled(false);
                // Clearing the field forgets any picked recommendation.
                selectedRecommendName = "";
                isRecommendSelected = false;
            } else {
                saveMenuItem.setEnabled(true);
                // Once a name was picked, each edit rechecks it: pick "abc", type "abcd" and the
                // flag turns false, delete back to "abc" and it is true again.
                if (!TextUtils.isEmpty(selectedRecommendName)) {
                    String input = s.toString();
                    isRecommendSelected = TextUtils.equals(selectedRecommendName, input);
                }
            }
            // The action bar is told to redraw the item so its new enabled state shows.
            getBdActionBar().updateMenuItem(saveMenuItem);
        }
    }

}
