/*
 * Card recharge screen: the user picks a card type and a price from two grids, types the card
 * number and password, and submits. Loading runs three chained tasks. Cached prices are shown
 * first on the UI thread, a fresh order is fetched on a worker thread, and that order is applied
 * back on the UI thread. applyRechargeData restores the stored default card and price into
 * selectedCardIndex and selectedPriceIndex, which the adapters, click listeners and doPayment all
 * share. Submitting checks the network, validates the inputs and calls PayServiceHelper.payByCard.
 * The result code then picks the statistics event, base-class notification, login retry or
 * finish-with-result path.
 */
package com.norveza.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.PayCardItem;
import com.norveza.bean.PayItemInfo;
import com.norveza.controller.main.R;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment.recharge.view.RechargeTipsView;
import com.norveza.payment2.PaymentService;
import com.norveza.payment2.PaymentServiceImpl;

import java.util.List;

public class RechargeCardPriceActivity extends RechargeBaseActivity {
	private static final String TAG = "RechargeCardPriceActivity";

	/**
	 * Key under which isMonthly is sent back in the result intents built after a successful
	 * payment and in onNewIntent.
	 */
	private static final String MONTHLY_EXTRA_KEY = "isMonthly";

	/**
	 * Extra carrying modeId. "2" selects the phone-card title and statistics events, and "3"
	 * selects the game-card title.
	 */
	public static final String MODE_ID_KEY = "modeId";

	private String modeId;

	private boolean isMonthly;

	private PayServiceHelper rechargeApi;

	private TextView hintTop;

	private RechargeTipsView tipsView;

	private EditText cardNoInput;

	private EditText cardPwInput;

	private TextView cardNoError;

	private TextView cardPwError;

	private String mUserId;

	private PaymentService mPresenter;

	/**
	 * Position in the card grid. It indexes priceData's card list and is reset only by
	 * applyRechargeData or a card click.
	 */
	private int selectedCardIndex = 0;

	/**
	 * Position in the current card's price list. It drops back to 0 whenever a different card is
	 * chosen.
	 */
	private int selectedPriceIndex = 0;

	/**
	 * Stays null until a load succeeds. The last loading task shows the network error view while
	 * it is still null.
	 */
	private CardPriceData priceData = null;

	private PayCardAdapter cardAdapter;

	private PriceAdapter priceAdapter;

	public static void start(Activity activity, String modeId) {
		Intent intent = new Intent(activity, RechargeCardPriceActivity.class);
		intent.putExtra(RechargeCardPriceActivity.MODE_ID_KEY, modeId);
		ActivityNavigator.open(activity, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_other);
		// The layout's title strip is PayOtherActivity's; this screen has its action bar.
		findViewById(R.id.title).setVisibility(View.GONE);
		init();
		loadRechargeData();
	}

	private void init() {
		mUserId = AccountUtils.getUserId();
		mPresenter = new PaymentServiceImpl(getApplicationContext());
		// Without an intent, modeId stays null, no title is set, and later statistics take the
		// game-card branch.
		if (null != getIntent()) {
			modeId = getIntent().getStringExtra(MODE_ID_KEY);
			isMonthly = getIntent().getBooleanExtra("IS_MONTHLY", false);
		}
		if ("2".equals(modeId)) { // 话费充值卡
			setActionBarTitle(getResources().getString(R.string.payother_phone_title));
		} else if ("3".equals(modeId)) { // 游戏点卡
			setActionBarTitle(getResources().getString(R.string.payother_game_title));
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.pay_other_scrollview);
		tipsView = (RechargeTipsView) findViewById(R.id.tips_view);
		hintTop = (TextView) findViewById(R.id.hint_top);

		Button payCommit = (Button) findViewById(R.id.btn_pay_commit);
		cardNoInput = (EditText) findViewById(R.id.et_card_no);
		cardPwInput = (EditText) findViewById(R.id.et_card_pw);
		cardNoError = (TextView) findViewById(R.id.tv_card_no_error);
		cardPwError = (TextView) findViewById(R.id.tv_card_pw_error);
		cardPwInput.addTextChangedListener(inputWatcher);
		cardNoInput.addTextChangedListener(inputWatcher);

		// 去掉默认的选中点击效果
		WrapContentGridView priceGrid = (WrapContentGridView) findViewById(R.id.gridview_pay_money);
		// A transparent selector removes the grid's built-in highlight. Selection is drawn instead
		// from the adapters' selected index.
		priceGrid.setSelector(new ColorDrawable(0));

		WrapContentGridView cardGrid = (WrapContentGridView) findViewById(R.id.gridview_pay_card);
		cardGrid.setSelector(new ColorDrawable(0));

		// 添加监听器
		priceGrid.setOnItemClickListener(priceClickListener);
		cardGrid.setOnItemClickListener(cardClickListener);
		payCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCardRecharge();
			}

		});
		// 自动显示软键盘
		NetworkUtils.showSoftInput(RechargeCardPriceActivity.this, cardNoInput);
		// Asks the scroll view to bring the top hint into view while the keyboard opens for the
		// card-number field.
		scrollView.requestChildFocus(hintTop, scrollView);

		cardAdapter = new PayCardAdapter(this);
		cardGrid.setAdapter(cardAdapter);

		priceAdapter = new PriceAdapter(this);
		priceGrid.setAdapter(priceAdapter);
	}

	private void loadRechargeData() {
		TaskManager taskManager = new TaskManager(CommonUtils.getConfigValue("Request_CardRechargeData"));
		taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(TaskData data) {
				// The loading view stays up unless the cache returns code 200. Otherwise it is
				// dismissed only by the final task.
				showLoadingView();
				dismissNetErrorView();

				NetResponse<CardPriceData> response = RechargeCache.getRechargePrices(mUserId, modeId);
				if (null != response) {
					if (response.getCode() == 200) {
						CardPriceData priceData = response.getResult();
						applyRechargeData(priceData);
						dismissLoadingView();
					}
				}
				return data;
			}
		}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskData onExecute(TaskData data) {
				// The fetched response is passed to the next task as the first param.
				data.setParams(new Object[]{mPresenter.getPayOrder(mUserId, modeId)});
				return data;
			}
		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(TaskData data) {
				// Fresh data overwrites the cached selection. If the fetch fails after the cache
				// succeeded, priceData is already set and no error view appears.
				dismissLoadingView();

				Object[] params = data.getParams();
				if (null != params && params.length > 0) {
					NetResponse<CardPriceData> response = (NetResponse<CardPriceData>) params[0];
					if (null != response && response.getCode() == 200) {
						CardPriceData priceData = response.getResult();
						applyRechargeData(priceData);
					}
				}

				if (null == priceData) {
					showNetErrorView();
				}
				return data;
			}
		}).execute();
	}

	private void applyRechargeData(CardPriceData pricesData) {
		if (null != pricesData) {
			priceData = pricesData;

			// Example: the saved card is second in a list of three, so cardIndex is 1. The saved
			// price id is not in that card, so findPriceIndex returns -1 and selectedPriceIndex
			// becomes 0.
			String defaultCardId = RechargeCache.getDefaultCardId(mUserId, modeId);
			String defaultPriceId = RechargeCache.getDefaultPriceId(mUserId, modeId);

			int cardIndex = priceData.findCardIndex(defaultCardId);
			if (-1 == cardIndex) {
				cardIndex = 0;
			}
			selectedCardIndex = cardIndex;

			List<PayCardItem> cardList = priceData.getCardList();
			// The price index is restored only when the card index is in range. Otherwise the
			// previous selectedPriceIndex is kept.
			if (null != cardList && !cardList.isEmpty() && cardIndex < cardList.size()) {
				PayCardItem card = cardList.get(cardIndex);
				int priceIndex = card.findPriceIndex(defaultPriceId);
				selectedPriceIndex = -1 == priceIndex ? 0 : priceIndex;
			}

			showCardList(priceData.getCardList());
		}
	}

	private void showCardList(List<PayCardItem> cardList) {
		if (null != cardList && !cardList.isEmpty()) {
			cardAdapter.setData(cardList);
			cardAdapter.setSelectedIndex(selectedCardIndex);

			final int size = cardList.size();
			if (selectedCardIndex < size) {
				PayCardItem card = cardList.get(selectedCardIndex);
				showPriceDetail(card);
			}
		}
	}

	private void showPriceDetail(PayCardItem card) {
		if (null != card) {
			priceAdapter.setData(card.getPriceItems());
			priceAdapter.setSelectedIndex(selectedPriceIndex);

			List<String> tips = card.getTips();
			if (null != tips && !tips.isEmpty()) {
				tipsView.setVisibility(View.VISIBLE);
				tipsView.setDividerVisible(false);
				tipsView.setData(tips);
			} else {
				tipsView.setVisibility(View.GONE);
			}

			List<String> hints = card.getHints();
			if (null != hints && !hints.isEmpty()) {
				// Only the first hint is shown. A card with no hints leaves the previous card's
				// hint text in place.
				hintTop.setText(hints.get(0));
			}
		}
	}

	private AdapterView.OnItemClickListener cardClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the selected card again changes nothing, so the chosen price survives. A
			// different card resets the price to its first item.
			if (position != selectedCardIndex) {
				selectedCardIndex = position;

				selectedPriceIndex = 0;
				cardAdapter.setSelectedIndex(selectedCardIndex);
				PayCardItem card = (PayCardItem) cardAdapter.getItems().get(selectedCardIndex);
				showPriceDetail(card);
			}
		}
	};

	private AdapterView.OnItemClickListener priceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position != selectedPriceIndex) {
				selectedPriceIndex = position;
				priceAdapter.setSelectedIndex(selectedPriceIndex);
			}
		}

	};

	/**
	 * Order matters: no network shows a message before any validation, and the keyboard is hidden
	 * before error labels appear.
	 */
	private void submitCardRecharge() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			showMsg(getString(R.string.net_error_text));
		} else {
			NetworkUtils.hideSoftInput(RechargeCardPriceActivity.this, false);
			if (validateInputs()) {
				doPayment();
			}
		}
	}

	private boolean isPhoneMode(String type) {
		return TextUtils.equals("2", type);
	}

	/**
	 * 选择金额类别的统计:10元，30元，50元，100元
	 */
	private void trackAmountClick(int item, String type) {
		switch (item) {
			case 10:
				if(isPhoneMode(type)){
					StatisticsAgent.recordEvent("PayPhoneCardActivity", "y_10");
				}
				else {
					StatisticsAgent.recordEvent("PayGameCardActivity", "y_10");
				}
				break;
			case 30:
				if(isPhoneMode(type)){
					StatisticsAgent.recordEvent("PayPhoneCardActivity", "y_30");
				}
				else {
					StatisticsAgent.recordEvent("PayGameCardActivity", "y_30");
				}
				break;
			case 50:
				if(isPhoneMode(type)){
					StatisticsAgent.recordEvent("PayPhoneCardActivity", "y_50");
				}
				else {
					StatisticsAgent.recordEvent("PayGameCardActivity", "y_50");
				}
				break;
			case 100:
				if(isPhoneMode(type)){
					StatisticsAgent.recordEvent("PayPhoneCardActivity", "y_100");
				}
				else {
					StatisticsAgent.recordEvent("PayGameCardActivity", "y_100");
				}
				break;
			default:
				break;
		}
	}

	private void doPayment() {
		PayServiceParams params = new PayServiceParams();
		params.setUid(mUserId);
		params.setCardNo(cardNoInput.getText().toString());
		params.setCardSecret(cardPwInput.getText().toString());
		params.setCardType(modeId);

		// Card id and amount are set only when both selected indices fall inside the loaded lists.
		// The payment is submitted either way.
		if (null != priceData) {
			List<PayCardItem> cardList = priceData.getCardList();
			if (null != cardList) {
				final int cardCount = cardList.size();

				if (selectedCardIndex < cardCount) {
					PayCardItem card = cardList.get(selectedCardIndex);
					params.setCardId(card.getTypeId());

					List<PayItemInfo> priceList = card.getPriceItems();
					if (null != priceList) {
						final int priceCount = priceList.size();

						if (selectedPriceIndex < priceCount) {
							PayItemInfo price = priceList.get(selectedPriceIndex);
							// The amount parameter carries the price item's id. The numeric amount
							// only feeds the statistics event.
							params.setAmount(String.valueOf(price.getItemId()));
							trackAmountClick(price.getAmount(), modeId);
						}
					}
				}
			}
		}

		// Created on first payment and reused for later submissions.
		if (null == rechargeApi) {
			rechargeApi = new PayServiceHelper(this);
		}

		showProgressDialog(getResources().getString(R.string.payform_submiting));
		rechargeApi.payByCard(params, new PayCallback() {
			@Override
			public void onPayFinished(PayResult payResult) {
				dismissProgressDialog();
				handlePayResult(payResult);
			}
		});
	}

	private void handlePayResult(PayResult payResult) {
		if (payResult != null) {
			int errorCode = payResult.getErrorCode();
			switch (errorCode) {
				// -1: record the failure, store the failed state in the manager and open the
				// failure screen.
				case -1:
					if(isPhoneMode(modeId)){
						StatisticsAgent.recordEvent("PayPhoneCardActivity", "re_p_f");
					}
					else {
						StatisticsAgent.recordEvent("PayGameCardActivity", "re_g_f");
					}
					notifyRechargeFailed();
					ActivityNavigator.open(this, new Intent(this, RechargeFailedActivity.class));
					break;
				case 0:
					ToastUtils.showToast(getResources().getString(R.string.payform_submit_ok));
					if(isPhoneMode(modeId)){
						StatisticsAgent.recordEvent("PayPhoneCardActivity", "re_p_s");
					}
					else {
						StatisticsAgent.recordEvent("PayGameCardActivity", "re_g_s");
					}
					// After 1000 ms, recharge type 2 finishes every recharge screen through
					// notifyRechargeSuccess. Type 6 posts an event and closes only this screen.
					// Pay mode 1 returns RESULT_OK with isMonthly. Any other combination leaves
					// the screen open.
					NorvezaApplication.getApplicationHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (2 == RechargeManager.getInstance().getRechargeType()) {
								notifyRechargeSuccess();
							} else if (6 == RechargeManager.getInstance().getRechargeType()) {
								EventBus.post("reward_show_recharging");
								finish();
							} else if (1 == RechargeManager.getInstance().getPayMode()) {
								Intent data = getIntent();
								if (null == data) {
									data = new Intent();
								}
								data.putExtra(MONTHLY_EXTRA_KEY, isMonthly);
								setResult(RESULT_OK, data);
								finish();
							}
						}
					}, 1000L);

					break;
				// 1: store the failed state and show the server's message if it has one. The user
				// stays on the form to retry.
				case 1:
					notifyRechargeFailed();
					if (!TextUtils.isEmpty(payResult.getErrorMsg())) {
						ToastUtils.showToast(payResult.getErrorMsg());
					}
					break;
				case 4:
					// 打开登录界面
					LoginParams loginReqParams = new LoginParams.LoginRequestBuilder().setScene(201).build();
					AccountManager.getInstance().login(RechargeCardPriceActivity.this, loginReqParams, new OnLoginResultListener() {

						@Override
						public void onResult(int loginResult) {
							if (loginResult == 0) {
								// 更新用户id
								mUserId = AccountUtils.getUserId();
								submitCardRecharge();
							}
						}
					}, -1);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The card number is checked first, and the password error is shown only once a number exists.
	 * Example: with both fields empty, only the card-number error appears and false is returned.
	 */
	private boolean validateInputs() {
		boolean result = false;

		final String inputCardNo = cardNoInput.getText().toString();
		final String inputCardPw = cardPwInput.getText().toString();

		if (TextUtils.isEmpty(inputCardNo)) {
			cardNoError.setVisibility(View.VISIBLE);
		} else {
			cardNoError.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(inputCardPw)) {
				cardPwError.setVisibility(View.VISIBLE);
			} else {
				result = true;
				cardPwError.setVisibility(View.INVISIBLE);
			}
		}

		return result;
	}

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only hides the error of the focused field once it holds text. Errors are shown only
			// by validateInputs.
			if (cardPwInput.isFocused()) {
				if (s.length() > 0 && cardPwInput.getVisibility() == View.VISIBLE) {
					cardPwError.setVisibility(View.INVISIBLE);
				}
			} else if (cardNoInput.isFocused()) {
				if (s.length() > 0 && cardNoInput.getVisibility() == View.VISIBLE) {
					cardNoError.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onRetryClicked(View v) {
		loadRechargeData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) {
			boolean isOtherPayMode = intent.getBooleanExtra("isOtherPayMode", false);
			if (isOtherPayMode) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(60, intent);
				finish();
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(MONTHLY_EXTRA_KEY, isMonthly);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

}
