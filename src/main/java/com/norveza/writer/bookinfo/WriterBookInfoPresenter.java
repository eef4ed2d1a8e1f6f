/*
 * Drives the book info screen: it loads labels, stores and picks covers, shows the serial-state,
 * save and zoom dialogs, and publishes the book. Every outcome is reported to the BookInfoCallback
 * given to the constructor. Publishing needs a network connection and then goes through
 * editManager.checkClassIdSet. When that returns true, a TaskManager chain runs a UI step, then
 * the publish request on a worker thread, then a UI step that turns the response into toasts and
 * view callbacks. The state and save dialogs are built once and cached, so they keep the Context
 * and book bean of their first call.
 */
package com.norveza.writer.bookinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norveza.activity.image.ImageSelectHelper;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.ListDialog.ListDialogBuilder;
import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.BitmapFileUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.cover.WriterCoverImageCallback;
import com.norveza.writer.cover.WriterCoverPresenter;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditModel;
import com.norveza.writer.edit.WriterEditView;
import com.norveza.writer.edit.WriterPublishResult;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelManager;
import com.norveza.writer.label.LabelSelectListener;
import com.norveza.writer.label.LabelTagBean;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class WriterBookInfoPresenter {
	private final String TAG = "WriterBookInfoPresenter";
    /**
     * Used both as item ids and as list positions: the state dialog adds STATE_UPDATE first, so
     * position 0 means update and position 1 means complete.
     */
    protected static final int STATE_UPDATE = 0;
	protected static final int STATE_COMPLETE = 1;
	
    private WriterCoverPresenter coverImageLoader;
    
    private WriterEditModel editManager;
    private LabelManager labelManager;
 
    private Dialog zoomDialog;
    private BookInfoCallback view;
    
    private WriterBookInfoModel requester;

    public WriterBookInfoPresenter(Activity activity, ImageSelectHelper uiAbilityProvider, BookInfoCallback view) {
    	this.view = view;
    	
    	coverImageLoader = new WriterCoverPresenter(activity, uiAbilityProvider);
    	editManager = new WriterEditModel();
    	labelManager = new LabelManager();
    	
    	requester = new WriterBookInfoModel();
    }
    
    /**
     * 获取分类和标签
     */
    public List<LabelTagBean> getLabelList(Context context) {
    	// Labels are loaded before the tag list is read, and this happens again on every call.
    	labelManager.loadLabels(context);
    	return labelManager.getLabelTagList();
    }
    
    public WriterEditModel getEditManager() {
    	return editManager;
    }

    /**
     * Writes the chosen image to the book's local cover file and flags the cover as modified. A
     * book with no local id yet (-1) is first saved through editManager. The id is then read from
     * the bean again, because the cover file name is built from it.
     */
    public void saveCover(Bitmap bitmap, final WriterBookInfoBean bookInfoBean) {
    	int localId = bookInfoBean.getLocalId();
    	if (localId == -1) {
    	    editManager.saveBook(bookInfoBean, true);
    	    localId = bookInfoBean.getLocalId();
    	}
    	
    	File cover = WriterUtils.getCoverFile(String.valueOf(localId));
        // If no cover file is returned the image is not written, but the cover is still marked
        // modified below.
        if (cover != null) {
        	BitmapFileUtils.saveBitmap(bitmap, cover);
        }

        editManager.markBookCoverModified(bookInfoBean);
    }
    
    // 显示选择作品连载状态的弹窗
    protected void showStateDialog(final Context context, final WriterBookInfoBean bookInfoBean) {
        // Built only on the first call, and later calls reshow the cached dialog, so the
        // preselected item reflects the book state at that first call. A book state of 1
        // preselects position 0 (update), and any other state preselects position 1 (complete).
        if (stateDialog == null) {
            stateDialog = new ListDialogBuilder.Builder(context)
                    .addItem(new ListDialogBuilder.Item(STATE_UPDATE, context.getString(R.string.writer_bookstate_update)))
                    .addItem(new ListDialogBuilder.Item(STATE_COMPLETE, context.getString(R.string.writer_bookstate_complete)))
                    .setSelectedPosition(bookInfoBean.getState() == 1 ? 0 : 1)
                    .setOnItemSelectedListener(new ListDialogBuilder.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(int position) {
                        	switch (position) {
							case STATE_UPDATE:
							    view.onStatusChanged(STATE_UPDATE);
								break;
							case STATE_COMPLETE:
                                view.onStatusChanged(STATE_COMPLETE);
								break;
							default:
								break;
							}
                        }
                    }).setShowTitle(false).setGravity(Gravity.CENTER).show();
        } else {
            stateDialog.show();
        }
    }

    private AlertDialog2 stateDialog;
    private AlertDialog2 saveDialog;

    // 显示提示保存或提交书籍的弹窗
    protected void showSaveDialog(final Context context, final WriterBookInfoBean bookInfoBean) {
        if (saveDialog == null) {
            // Not cancelable, so the user must press save or submit to close it. Save reports the
            // book as unpublished, and submit calls publishBook with the first call's context and
            // bean.
            saveDialog = new AlertDialog2.AlertDialogBuilder(context)
                    .setMessage(context.getString(R.string.writer_bookinfo_submit_msg))
                    .setNegativeButton(context.getString(R.string.writer_bookinfo_btn_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.onPublishStateChanged(false);
                        }
                    })
                    .setPositiveButton(context.getString(R.string.writer_bookinfo_btn_submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	publishBook(context, bookInfoBean);
                        }
                    })
                    .setCancelable(false).show();
        } else {
        	saveDialog.show();
        }
    }
		
    /**
     * Without a network connection this only shows a toast and calls nothing on the view.
     */
    public void publishBook(final Context context, final WriterBookInfoBean bookInfoBean) {
    	if (!NetworkUtils.isNetworkConnected(context)) {
    		ToastUtils.showToast(context.getString(R.string.net_error_text));
    	} else {
    		// The view hears about the submit before the class check, even when the check stops
    		// the request.
    		view.onSubmit();
    		
    		// The listener handles a later label choice. When tags, class or tag ids differ from
    		// the bean, the view is told the digest and online state changed and receives the new
    		// values. Class 0 only updates the local database. Any other class calls publishBook
    		// again, which repeats the network and class checks.
    		if (editManager.checkClassIdSet((Activity)context, bookInfoBean, new LabelSelectListener() {
				@Override
				public void onLabelSelected(int classId, String[] tagNames,
						String className, String tagIds) {
					if (editManager.isTagsOrBindChanged(tagNames, classId, tagIds, bookInfoBean)) {
	    				view.onDigestChanged(true);
	    				view.onOnlineChanged(true);
	    				// Tag names pass through a HashSet, so duplicates are dropped and the
	    				// digest follows the set's order, not the picker's.
	    				String digest = NetworkUtils.setToString(new HashSet<String>(
	    						Arrays.asList(tagNames)));
		    			
						view.onResult(classId, className, tagIds, digest);
                        
                        if (classId == 0) {
                    		WriterBookDao.updateBook(bookInfoBean);
                        } else {
                            publishBook(context, bookInfoBean);
                        }
					}
				} 
		    })) {
				// The three tasks run in order: cancel in the UI, publish on a worker thread, then
				// handle the response in the UI. The worker passes its response to the last step
				// through taskData.
				new TaskManager(CommonUtils.getTaskManagerName("writerBookInfo")).addTask(new Task(Task.RunningStatus.UI_THREAD) {
		    		@Override
					public TaskData onExecute(TaskData taskData) {
		    			view.onCancel();

		    			return taskData;
		    		}
		    	}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
		
		    		@SuppressWarnings({ "static-access", "unchecked" })
					@Override
		    		public TaskData onExecute(TaskData taskData) {
		    			// If publishing throws JSONException, this freshly built response is what
		    			// the last step receives.
		    			ApiResponse response = new ApiResponse();
				        try {
				        	response = editManager.publishBook(bookInfoBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					    taskData.setResult(new Object[] { response });

					    return taskData;
		    		}
		    	}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
		
		    		@SuppressWarnings("unchecked")
					@Override
		    		public TaskData onExecute(TaskData taskData) {
		    			view.onRefresh();
        				
		    			ApiResponse response = (ApiResponse) taskData.getResults()[0];			
        				// Checked in order. A true no-change flag only shows a notice. A missing
        				// or null data entry is a failure. Otherwise data is a WriterPublishResult
        				// whose state decides the rest.
        				if (response.containsKey("publishBookNoModify") // 由于已经提交保存过不需要再次重复提交
        						&& (Boolean) response.get("publishBookNoModify")) {
        					ToastUtils.showToast(context.getString(R.string.bookinfo_no_change));
		            	} else if (!(response.containsKey("data") && response.get("data") != null)) {
		            		ToastUtils.showToast(context.getString(R.string.writer_edit_publish_error));
		            		response.put("publishBookError", true);
		            	} else {
		            		WriterPublishResult publishResult = (WriterPublishResult) response.get("data");
		            		// Any state other than 200 is a failure. 412 and 414 open the
		            		// book-name-repeat dialog, and other states show the server message
		            		// or, when it is empty, the generic error. State 425 also reports the
		            		// book as unpublished: with message "x" the user sees "x" and the view
		            		// gets onPublishStateChanged(false).
		            		if (publishResult.getState() != 200) {
		            			if (publishResult.getState() == 412
		            					|| publishResult.getState() == 414) {
		                        	WriterEditView.showBookNameRepeatDialog((Activity)context,-1, -1, null);
		                        	StatisticsAgent.onEvent("WriterBookInfoActivity", "w_bnr102");
		                        } else {
		                        	String msg = publishResult.getMessage();
		                        	if (TextUtils.isEmpty(msg)) {
		                        		ToastUtils.showToast(context.getString(R.string.writer_edit_publish_error));
		                        	} else {
		                        		ToastUtils.showToast(msg);
		                        	}
		                        }
                                if (publishResult.getState() == 425) {
                                    view.onPublishStateChanged(false);
                                    StatisticsAgent.onEvent("WriterEditActivity", "wr_pr_3lim");
                                }
                                response.put("publishBookError", true);
		            		} else {
		            			// Only state 200 updates the local book, clears the digest-changed
		            			// flag and reports the book as published.
		            			ToastUtils.showToast(context.getString(R.string.writer_name_setting_success));
		            			
                        		WriterBookDao.updateBook(bookInfoBean);
                        		
                                view.onDigestChanged(false);
                                view.onPublishStateChanged(true);
		            		}
		            	}
        				
		            	return taskData;
		    		}
		            
		    	}).execute();
    		}
    	}
    }
    
    // 显示放大图片的弹窗
    public void showZoomImage(Context context, Bitmap bitmap) {
    	// Each call builds a new dialog and replaces the field. The no-title feature is requested
    	// before setContentView, since Android requires window features before content is added.
    	zoomDialog = new Dialog(context, R.style.MyDialogTransparent);
    	zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_writerinfo_zoom_image, null);
    	ImageView imageZoom = (ImageView) view.findViewById(R.id.writer_booinfo_zoom_image);
    	imageZoom.setImageBitmap(bitmap);
    	zoomDialog.setContentView(view);
    	zoomDialog.show();
    	zoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			zoomDialog.dismiss();
    			zoomDialog = null;
    		}
    	});
    }
    
    // 检测标签是否存在更改
    protected boolean checkLabels(String[] labels, int classId, String tagIds, WriterBookInfoBean temp) {
		return editManager.isTagsOrBindChanged(labels, classId, tagIds, temp);
	}
    
    protected void loadCover(final Context context) {
    	// A null bitmap from the picker is ignored. A picked image becomes a rounded square whose
    	// side is the rounded_corner_bitmap dimension in pixels, truncated to int. The view
    	// receives both the bitmap and a drawable wrapping it.
    	coverImageLoader.showCoverPicker(context, new WriterCoverImageCallback() {
			
			@Override
			public void onCoverImage(Bitmap bitmap) {
				if (bitmap != null) {
					int face_size_x = (int) BaseApplication.getAppContext().getResources().getDimension(R.dimen.rounded_corner_bitmap);
					Bitmap roundBitmap = BitmapLoader.createRoundedBitmap(bitmap, face_size_x, face_size_x);
					BitmapDrawable bitmapDrawableWorks = new BitmapDrawable(context.getResources(), roundBitmap);
						
                    view.onImageLoaded(roundBitmap, bitmapDrawableWorks);
				}
			}
		}, 0);
    }
    
    /**
     * Joins the class name and tag names with 、 and passes the result to the view. Every class
     * whose id equals classId is added first. Then, for each comma-separated id in tagIds in
     * order, every tag with that id is added. For classId 3 named A and tagIds "5,7" naming B and
     * C, the result is A、B、C; with no matches it is empty.
     */
    protected void showLabelNames(int classId, String tagIds, List<LabelClassBean> classBeans,List<LabelTagBean> labelsTag) {
		StringBuilder labelNameBuilder = new StringBuilder();
		if (classBeans != null && !classBeans.isEmpty()) {
			for (LabelClassBean classBean : classBeans) {
                if (classId == classBean.getClassId()) {
                    labelNameBuilder.append(classBean.getClassName()).append("、");
                }
            }
		}
		if (labelsTag != null && !labelsTag.isEmpty()) {
			if (!TextUtils.isEmpty(tagIds)) {
				String[] temp = StringUtils.split(tagIds, ",");
                for (String id : temp) {
                    for (LabelTagBean label : labelsTag) {
                        // Each id goes through Integer.parseInt, so a non-numeric entry in tagIds
                        // throws NumberFormatException.
                        if (label.getTagId() == Integer.parseInt(id)) {
                            labelNameBuilder.append(label.getTagName()).append("、");
                        }
                    }
                }
			}
		}
		// Drops the trailing separator. A builder holding only a separator (length 1) is left as
		// it is.
		if (labelNameBuilder.length() > 1) {
            labelNameBuilder.deleteCharAt(labelNameBuilder.length() - 1);
        }
		
		view.onUrlSelected(labelNameBuilder.toString());
	}

	public ApiResponse requestInfo(String bookId) {
		return requester.requestBookInfo(bookId);
	}
    
}
