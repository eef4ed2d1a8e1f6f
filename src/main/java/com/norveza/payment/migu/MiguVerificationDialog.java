/*
 * Shows a Migu purchase dialog in which the user picks one of several image options that matches a
 * verification image before buying. The constructor inflates the layout, and init wires the grid
 * and refresh image only when the payment info carries order items. show builds the dialog on its
 * first call and then runs requestVerificationImages, which chains a UI task, a background load
 * and a second UI task on one TaskManager. When the buy button is pressed, the picked item's label
 * goes to BuyPresenter.buyBatchChapters.
 */
package com.norveza.payment.migu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norveza.android.app.AppContext;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;

import java.util.List;

public class MiguVerificationDialog {
	private Activity mActivity;
	private View mRootView;
	private ImageView refreshImage;
	private GridView gridView;
	private MiguVerificationAdapter itemAdapter;
	private TaskManager mTaskManager;
	private PaymentInfo paymentInfo;
	private AlertDialog2 alertDialog;
	private View loadingView, contentView;
	private List<MiguRechargeConfig.MiguRechargeItem> orderItems;
	private MiguRechargeConfig.MiguRechargeItem selectedItem;
	private BuyPresenter paymentCallback;
	/**
	 * Holds the latest verification image, written on the work thread and read by the next UI task
	 * in the same chain.
	 */
	private Bitmap verificationBitmap;
	
	public MiguVerificationDialog(Context context,
								  PaymentInfo paymentInfo,
								  BuyPresenter paymentCallback) {
		this.paymentInfo = paymentInfo;
		this.mActivity = (Activity) context;
		this.paymentCallback = paymentCallback;
		mRootView = LayoutInflater.from(context).inflate(R.layout.migu_verification_dialog_layout, null);
		init();
	}
	
	public void show() {
		// The dialog is built only on the first call; later calls reuse it and show it again.
		if (alertDialog == null) {
			alertDialog = new AlertDialog2.AlertDialogBuilder(mActivity)
					.setTitle(AppContext.getAppContext().getResources().getString(R.string.buy_migu_book_title))
					.setCancelable(false)
					.setView(mRootView)
					.setCanceledOnTouchOutside(false)
					.setNegativeButton(AppContext.getAppContext().getResources().getString(R.string.temporary_no_buy), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}).setPositiveButton(AppContext.getAppContext().getResources().getString(R.string.payment_buy), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (paymentCallback != null && selectedItem != null) {
						// With no network the dialog stays open and only a toast appears, so the
						// user can try again.
						if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
							ToastUtils.show(AppContext.getAppContext().getResources().getString(R.string.net_error_text));
						} else {
							alertDialog.dismiss();
							paymentCallback.buyBatchChapters(selectedItem.getLabel(), -1);
						}
					} else {
						ToastUtils.show(AppContext.getAppContext().getResources().getString(R.string.hasnot_select_answer));
					}
				}
			}).create();
		} else {
			alertDialog.show();
		}
		// 请求验证码图片
		requestVerificationImages(false);
		StatisticsAgent.logEvent("ReadActivity", "mg_ver_show");
	}
	
	private void init() {
		// 获取咪咕订购信息
		if (paymentInfo != null) {
			// getMiguOrderInfo is dereferenced without a check, so paymentInfo must carry order
			// info.
			orderItems = paymentInfo.getMiguOrderInfo().getItems();
			if (orderItems != null && !orderItems.isEmpty()) {
				gridView = (GridView)mRootView.findViewById(R.id.mi_gu_verification_gridView);
				refreshImage = (ImageView)mRootView.findViewById(R.id.mi_gu_verification_refresh_img);
				loadingView = mRootView.findViewById(R.id.include_loading);
				contentView = mRootView.findViewById(R.id.mi_gu_verification_img_content);
				itemAdapter = new MiguVerificationAdapter(mActivity);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if (orderItems != null && !orderItems.isEmpty()) {
							// The clicked position indexes orderItems directly, which works
							// because the adapter is given this same list.
							selectedItem = (MiguRechargeConfig.MiguRechargeItem) orderItems.get(position);
							// 更新图片选中状态
							for (MiguRechargeConfig.MiguRechargeItem item : orderItems) {
								if (selectedItem == item) {
									item.setSelected(false);
								} else {
									item.setSelected(true);
								}
							}
							itemAdapter.notifyDataSetChanged();
						}
					}
				});
				// The refresh image both displays the verification image and, when clicked,
				// reloads only that image.
				refreshImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestVerificationImages(true);
					}
				});
			}
		}
	}
	
	// 【咪咕支付】获取验证码
	private void requestVerificationImages(final boolean isRefresh) {
		if (this.mTaskManager == null) {
			// Created once and reused for every later request, refreshes included.
			this.mTaskManager = new TaskManager(CommonUtils.getConfigValue("request_verification_img"), true);
		}
		mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(TaskData taskData) {
				if (!isRefresh) {
					// 显示loading图
					setLoadingVisible(true);
				}
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskData onExecute(TaskData taskData) {
				// Option images are fetched only on the first load; a refresh reuses the bitmaps
				// already stored on the items.
				if (!isRefresh) {
					for (MiguRechargeConfig.MiguRechargeItem item : orderItems) { // 咪咕订单图片选项
						Bitmap bitmap = BitmapLoader.loadBitmap(item.getPicUrl());
						if (bitmap != null) {
							item.setBitmap(bitmap);
							// Only items whose image loaded get their flag reset; a failed load
							// leaves that item's earlier bitmap and flag in place.
							item.setSelected(false);
						}
					}
				}
				// 加载验证码图片
				verificationBitmap = BitmapLoader.loadBitmap(paymentInfo.getMiguOrderInfo().getSubtitle());
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(TaskData taskData) {
				// The adapter is attached only on a full load, after the bitmaps are set, so the
				// grid first draws once every option image has been fetched.
				if (!isRefresh) {
					// 隐藏loading图
					setLoadingVisible(false);
					itemAdapter.setData(orderItems);
					gridView.setAdapter(itemAdapter);
				}
				// A failed load keeps whatever image is already shown.
				if (verificationBitmap != null) {
					refreshImage.setImageBitmap(verificationBitmap);
				}
				return taskData;
			}
		}).execute();
	}
	
	/**
	 * Loading and content views are always toggled opposite each other, so exactly one of them is
	 * visible.
	 */
	private void setLoadingVisible(boolean isVisible) {
		if (isVisible) {
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}
}
