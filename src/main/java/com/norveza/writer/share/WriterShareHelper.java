/*
 * Runs the share flow for a book as three chained tasks: a progress dialog on the UI thread, the
 * share-info request on a worker thread, then back on the UI thread to dismiss the dialog and
 * either start sharing or show an error. The worker task passes its NetResponse to the last task
 * as the first element of the task results. A pre-share hook reshapes the text for Sina and the
 * title for WeChat Moments.
 */
package com.norveza.writer.share;

import android.text.TextUtils;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.helper.PlatformConverter;
import com.norveza.service.share.ShareAgent;

/**
 * 阅后分享
 *
 */
public class WriterShareHelper {

	/**
	 * 阅后分享
	 * @param activity 界面
	 * @param bookId 书籍id
	 * @param shareContent 分享内容
	 * @param isSelf 是否是自己 true：我 false:那本书
	 * @param shareCallback 分享回调接口
	 */
	public static void shareWriterBook(final ActionBarActivity activity, final String bookId, 
			final String shareContent, final boolean isSelf, final ShareCallback shareCallback){
		TaskManager taskManager = new TaskManager();
		taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(final TaskData taskData) {
				activity.showProgressDialog();
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskData onExecute(final TaskData taskData) {
				// Runs on the worker thread so the request stays off the UI thread.
				NetResponse<WriterShareInfo> netResponse = WriterBookShareRequester.requestShareInfo(bookId);
				taskData.setResults(new Object[]{netResponse});
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskData onExecute(final TaskData taskData) {
				activity.dismissProgressDialog();
				NetResponse<WriterShareInfo> response = (NetResponse<WriterShareInfo>) taskData.getResults()[0];
				// Sharing starts only when the code is 200 and the info was parsed; a 200 with
				// null data falls to the message branches below.
				if (response != null && response.getResultCode() == 200 && response.getResult() != null) {
					WriterShareInfo info = response.getResult();
					
					String shareTxt = "";
					// When isSelf is true, share_my_content is used whatever the book name;
					// otherwise a non-empty shareContent wins, and the default text names the book
					// only when a name is present.
					if(TextUtils.isEmpty(info.getBookName())){
						if(isSelf){
							shareTxt = activity.getString(R.string.share_my_content);
						}else{
							shareTxt = TextUtils.isEmpty(shareContent) ? activity.getString(R.string.share_content_no_bookname):shareContent;
						}
					}else{
						if(isSelf){
							shareTxt = activity.getString(R.string.share_my_content);
						}else{
							shareTxt = TextUtils.isEmpty(shareContent) ?  activity.getString(R.string.share_content, info.getBookName()):shareContent;
						}
						
					}
					ShareAgent agent = new ShareAgent(activity);
					// The title falls back to share_title when the book name is empty.
					agent.setContent(shareTxt).setTitle(TextUtils.isEmpty(info.getBookName())? activity.getString(R.string.share_title):info.getBookName()).setUrl(info.getShareUrl())
					.setImageUrl(info.getImgUrl()).setShareCallback(shareCallback).setPreShareCallback(new PreShareCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onPreShare(final ShareData2 shareData) {
							// For Sina the text is rebuilt from the title and the text passed
							// through truncateWithSuffix with a limit of 50 and a "..." suffix,
							// using the writer format when isSelf is true.
							if (shareData != null
									&& PlatformConfig.PLATFORM.SINA == shareData.getPlatform() ) {
								if(isSelf){
									shareData.setText(AppContext.getContext().getString(
										com.norveza.controller.share.R.string.share_writer_weibo_format, shareData.getTitle(), PlatformConverter
											.truncateWithSuffix(shareData.getText(), 50, "...")));
								}else{
									shareData.setText(AppContext.getContext().getString(
											com.norveza.controller.share.R.string.share_weibo_format, shareData.getTitle(), PlatformConverter
												.truncateWithSuffix(shareData.getText(), 50, "...")));
								}
							} else if (shareData != null
									&& PlatformConfig.PLATFORM.WEIXIN_CIRCLE == shareData.getPlatform() ) {
								// For WeChat Moments only the title is replaced, by a format of
								// the old title and the truncated, trimmed text.
								shareData.setTitle(AppContext.getContext().getString(
										com.norveza.controller.share.R.string.share_weixin_circle_format, shareData.getTitle(), PlatformConverter
												.truncateWithSuffix(shareData.getText(), 50, "...").trim()));
							}
						}

						@Override
						public void onComplete() {

						}
					}).share();
				} else if (response != null
						&& !TextUtils
								.isEmpty(response.getMsg())) {
					// A message from the response is preferred; share_load_error covers a null
					// response or an empty message.
					activity.showMsg(response.getMsg());
				}else{
					activity.showMsg(activity.getString(R.string.share_load_error));
				}
				return taskData;
			}
		}).execute();
	}
}
