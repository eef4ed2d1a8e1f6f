/*
 * Shows a notice dialog that, for type "3" notices, lets the user collect a batch of tickets, and
 * for other notices sends the user to the bookstore tab. A click on the button layout drives a
 * small state machine. From idle it calls fetchBean, which runs BatchReceiveRequest on a
 * background task and posts the outcome to the main handler. On success setState moves to done, or
 * a recommendation dialog replaces this one; on failure onFetchFailed closes it with a toast.
 * While fetching, a self-rescheduling handler message cycles dots on the button until
 * stopDotAnimation removes it.
 */
package com.norveza.douticket;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.MainActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.NoticeDialog;
import com.norveza.activity.bookshelf.recommend.RecommendBookInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppSettings;
import com.norveza.controller.main.R;
import com.norveza.model.bean.NoticeBean;
import com.norveza.model.parse.parser.ReceiveBeanInfo;
import com.norveza.net.ticket.BatchReceiveRequest;

import java.util.HashMap;

public class DouTicketDialog extends NoticeDialog implements OnClickListener, UiHandler.HandlerCallback {
	/**
	 * Delay between dot frames; with three frames one full cycle takes 900 ms.
	 */
	private static final int DOT_INTERVAL_MS = 300;
	
	private String batchId;
    private RelativeLayout noticeBtnLayout;
    private TextView btnBean;
    private TextView btnBeanAnim;
    private ImageView beanImage;
    
    /**
     * Click states: only IDLE starts a fetch and only DONE opens the jump url; clicks while
     * FETCHING pass through onClick without effect.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_FETCHING = 1;
    private final int STATE_DONE = 2;
    private int state = STATE_IDLE;

	/**
	 * Frames written to btnBeanAnim in order; each is three characters long, padded with spaces.
	 */
	private String[] dotFrames = new String[] {".  ", ".. ", "..."};
	private int dotIndex = 0;

	/**
	 * Handler built with this dialog as its HandlerCallback; message what 0 drives the dot
	 * animation through handleMessage.
	 */
	Handler mHandler = new UiHandler(this);
	

	/**
	 * mContext and mNoticeBean are fields of NoticeDialog, set again here after the super call.
	 */
	public DouTicketDialog(Activity mContext, NoticeBean noticeBean) {
		super(mContext, noticeBean);
		this.mContext = mContext;
		this.mNoticeBean = noticeBean;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Type "3" is what DouTicketFetchManager sets for a batch the user still has to collect.
        // Only this branch assigns btnBean, btnBeanAnim and beanImage, so the animation and
        // setState do nothing for other types.
        if ("3".equals(mNoticeBean.getType())) {
            // “赠豆券”的样式
        	final View rootView = getLayoutInflater().inflate(R.layout.view_dialog_notice_douticket, null);
        	applyLayoutParams(rootView);
        	addCustomView(rootView);
            noticeBtnLayout = (RelativeLayout) findViewById(R.id.rl_notice_dialog_btn);
            noticeBtnLayout.setOnClickListener(this);
            
            // 内容以"^"分隔为提示文字和金额
            String content = mNoticeBean.getContent();
            // Content must hold a "^": text before the first one becomes the tip and text after it
            // the amount, e.g. "Gift^20" gives tip "Gift" and price "20".
            String tip = content.substring(0, content.indexOf("^"));
            String price = content.substring(content.indexOf("^") + 1);
            ((TextView) findViewById(R.id.notice_dialog_content_bean)).setText(tip);
            ((TextView) findViewById(R.id.notice_dialog_content_bean_price)).setText(price);
            btnBean = (TextView) findViewById(R.id.notice_dialog_btn_bean);
            btnBean.setText(mNoticeBean.getButtonText());
            btnBeanAnim = (TextView) findViewById(R.id.notice_dialog_btn_bean_anim);
            beanImage = (ImageView) findViewById(R.id.notice_dialog_img_bean);
            beanImage.setImageBitmap(mBitmap);
            findViewById(R.id.notice_dialog_close).setOnClickListener(this);
        } else {
            // Other types use the base layout's button: dismiss now and open the bookstore tab 200
            // ms later on the application handler.
            findViewById(R.id.notice_dialog_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NorvezaApplication.getApplicationHandler().postDelayed(new Runnable() {
    					@Override
    					public void run() {
    	                    MainActivity.openTab(mContext, "tag_bookstore");
    					}
                    }, 200);
                    
                    dismiss();
                }
            });
        }
    }

	/**
	 * Gives the inflated view full width, wrapped height and a 10 dp margin on every side,
	 * converted to pixels for the current density.
	 */
	private void applyLayoutParams(View contentView){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		int margin = CommonUtils.dip2px(getContext(), 10);
		layoutParams.setMargins(margin, margin, margin, margin);
		contentView.setLayoutParams(layoutParams);
	}

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_notice_dialog_btn) {
        	if ("3".equals(mNoticeBean.getType())) {
        		// Without a network the click only toasts the error and closes the dialog,
        		// whatever the state.
        		if (NetworkUtils.isNetworkConnected(mContext)) {
        			if (state == STATE_IDLE) {
        				fetchBean();
        			} else if (STATE_DONE == state) {
        				// In the done state the button reads as the bookstore link, so it follows
        				// the notice's jump url and reports event vo_asj.
        				openJumpUrl(mNoticeBean.getJumpUrl(), "vo_asj");
        				dismiss();
        			}
        		} else {
        			ToastUtils.showToast(mContext.getResources().getString(R.string.net_error_text));
        			
        			dismiss();
        		}
        	} else if ("4".equals(mNoticeBean.getType())) {
        		gotoBookstore();
        		
        		dismiss();
        	}
        } else if (id == R.id.notice_dialog_close) {
            // The close event vo_c is counted only for notices with no jump url.
            if (TextUtils.isEmpty(mNoticeBean.getJumpUrl())) {
                StatisticsAgent.onSimpleEvent("MainActivity", "vo_c");
            }
            
            // Closing mid-fetch must stop the dot loop, since handleMessage keeps rescheduling
            // itself.
            stopDotAnimation();
            dismiss();
        }
    }


	/**
	 * Underscore-joined ticket ids used by fetchBean and reported as bids; an empty id makes
	 * fetchBean close the dialog without a request.
	 */
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	/**
	 * Routes a jump url. An empty url goes to the bookstore tab, a url carrying a book id opens
	 * the book cover page with resource type "1", and any other url opens the in-app browser with
	 * the notice title. The batch id is then reported under the given event name.
	 */
	private void openJumpUrl(String jumpUrl, String evnetName) {
        if (TextUtils.isEmpty(jumpUrl)) {
        	gotoBookstore();
        } else {
            String bookId = BookCoverWebActivity.getBookIdFromUrl(jumpUrl);
            if (TextUtils.isEmpty(bookId)) {
                BrowserParams params = new BrowserParams(mNoticeBean.getTitle(), jumpUrl);
                BrowserActivity.open(mContext, params);
            } else {
                String resourceType = "1";// 表示书籍封面的类型
                BookCoverWebActivity.open(mContext, bookId, resourceType, mNoticeBean.getTitle());
            }
        }

        HashMap<String, String> bids = new HashMap<String, String>();
        bids.put("bids", batchId);

        StatisticsAgent.onEvent("MainActivity", evnetName, bids);
    }
	
	/**
	 * Switches to the bookstore tab 200 ms later on the application handler and counts the
	 * bf_drd_ces8 event at once.
	 */
	private void gotoBookstore() {
        NorvezaApplication.getApplicationHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
                MainActivity.openTab(mContext, "tag_bookstore");
			}
        }, 200);

        StatisticsAgent.onSimpleEvent("MainActivity", "bf_drd_ces8");
    }
	
	private void startDotAnimation() {
		if (btnBean != null) {
			// Starting at the last index makes the first frame "..." and the next one ".  ", since
			// handleMessage wraps the index to 0 after showing it.
			dotIndex = dotFrames.length - 1;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
		if (btnBeanAnim != null) {
			btnBeanAnim.setVisibility(View.VISIBLE);
		}
	}

	private void stopDotAnimation() {
		if (mHandler != null) {
			// Removes any pending what 0 message, which ends the loop because only handleMessage
			// posts the next frame.
			mHandler.removeMessages(0);
		}
		if (btnBeanAnim != null) {
			btnBeanAnim.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (btnBean != null) {
			// Shows the current frame, advances the index with wraparound and schedules the next
			// frame after DOT_INTERVAL_MS; e.g. index 2 shows "...", becomes 3, wraps to 0.
			btnBeanAnim.setText(dotFrames[dotIndex]);
			dotIndex++;
			if (dotIndex == dotFrames.length) {
				dotIndex = 0;
			}
			mHandler.sendEmptyMessageDelayed(0, DOT_INTERVAL_MS);
		}
	}

	private void fetchBean() {
		// Without a batch id there is nothing to claim, so the dialog just closes.
		if (TextUtils.isEmpty(batchId)) {
			dismiss();
			return;
		}

		// Entering FETCHING makes the button layout unclickable, so a second tap cannot start a
		// second request.
		setState(STATE_FETCHING);
		startDotAnimation();

		// The request runs off the UI thread; each outcome is posted back to the main handler,
		// where the views and dismiss are touched.
		MyTask.runInBackground(new Runnable() {
			@Override
			public void run() {
				// failed stays true unless the response has code 200 and a non-null result; any
				// other response leads to onFetchFailed.
				boolean failed = true;
				BatchReceiveRequest request = new BatchReceiveRequest();
				request.setBatchIds(batchId);
				NetResponse<ReceiveBeanInfo> response = request.execute();
				if (response.getCode() == 200) {
					ReceiveBeanInfo netInfo = response.getResult();
					if (netInfo != null) {
						failed = false;
						NorvezaApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								// Only a fail count of 0 counts as success; a partial failure is
								// handled like a failed request.
								if (netInfo.getData().getFailCount() == 0) {
									// Success is broadcast and recorded in AppSettings even when
									// the dialog was closed meanwhile.
									EventBus.post(new EventMessage());
									AppSettings.setDouTicketAdded(true);
									//如果dialog显示需要显示推荐面板
									if (isShowing()) {
				                        stopDotAnimation();
				                        RecommendBookInfo recomendBookInfo = netInfo.getData().getBookInfo();
				                        // 获取成功后推荐
				                        if (String.valueOf(200).equals(netInfo.getState())
				                                && recomendBookInfo != null
				                                && !TextUtils.isEmpty(recomendBookInfo.getBookId())) {
				                            // 如果返回200且有推荐书，弹出推荐面板
				                            dismiss();
				                            // The recommendation dialog takes over after this one
				                            // is dismissed and gets the whole response through
				                            // bindData.
				                            DouTicketRecommendDialog dialog = new DouTicketRecommendDialog(mContext);
				                            dialog.bindData(netInfo);
				                            dialog.show();
				                            // 增加赠送书券弹框场景打点
				                            StatisticsAgent.onSimpleEvent("MainActivity", "bf_sdrd6");
				                        } else {
				                            // 如果返回200且没有推荐书，显示去书城面板
				                            setState(STATE_DONE);
				                        }
									} else {
										stopDotAnimation();
										//如果dialog已经消失弹出一个toast
					                    if(mContext!=null){
					                    	ToastUtils.showToast(mContext.getString(R.string.dou_ticket_fetch_status_fetch_success_toast));
					                    }
									}
									
									// vo_a counts every successful claim, whether or not the
									// dialog was still showing.
									StatisticsAgent.onSimpleEvent("MainActivity", "vo_a");
								} else {
									onFetchFailed();
								}
							}
						});
					}
				}
				if (failed) {
					NorvezaApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							onFetchFailed();
						}
					});
				}
			}

		}, false);
	}
	
	/**
	 * Applies only when the type 3 views exist; otherwise even the state field stays unchanged, so
	 * onClick keeps treating the dialog as idle.
	 */
	private void setState(int s) {
		if (btnBean != null && beanImage != null) {
			state = s;
			
			if (STATE_FETCHING == state) {
				btnBean.setText(mContext.getString(R.string.dou_ticket_fetch_status_fetching));
				noticeBtnLayout.setClickable(false);
			} else if (STATE_DONE == state) {
				// DONE re-enables the button, relabels it for the bookstore, swaps the amount
				// texts for the success text and changes the image.
				btnBean.setText(mContext.getString(R.string.goto_bookcity));
				noticeBtnLayout.setClickable(true);
				
				findViewById(R.id.notice_dialog_content_bean).setVisibility(View.GONE);
				findViewById(R.id.notice_dialog_content_bean_price).setVisibility(View.GONE);
				findViewById(R.id.notice_dialog_content_bean_price_tip).setVisibility(View.GONE);
				findViewById(R.id.notice_dialog_content_success_bean).setVisibility(View.VISIBLE);
				
				beanImage.setImageResource(R.drawable.dialog_beaninfo_2);
			}
		}
	}
	
	/**
	 * Common failure exit: closes the dialog, toasts the failure text and stops the dot loop.
	 */
	private void onFetchFailed() {
		dismiss();
		if(mContext!=null){
			ToastUtils.showToast(mContext.getString(R.string.dou_ticket_fetch_status_failed));
        }
		stopDotAnimation();
	}
	
    @Override
    protected int getNoticeType() {
        return 2;
    }

}
