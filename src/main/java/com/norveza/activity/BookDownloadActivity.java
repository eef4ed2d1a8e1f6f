/*
 * Lists the saved book download records in a grid, lets the user resume an unfinished record, open
 * a finished one in the reader, and delete any record after a long-press confirmation. onCreate
 * loads every record from DownloadDao into the downloads list, and refreshViews hands that list to
 * the adapter and switches the empty view on or off. A tap on a resumable item goes through
 * downloadBook, which checks connectivity and may park the item in pendingDownload until the
 * network dialog's confirm button starts it. The activity registers as a DownloadManager listener
 * in onPostCreate and unregisters in onDestroy, and progress callbacks are reposted to the
 * application handler as ProgressUpdateTask objects.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.activity.adapter.DownloadAdapter;
import com.norveza.activity.viewport.BottomDialogViewport;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.ConfigManager;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.DownloadDao;
import com.norveza.database.model.TxtDownload;
import com.norveza.logic.download.DownloadManager;
import com.norveza.base.common.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookDownloadActivity extends ActivityBase implements View.OnClickListener ,
     AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener ,DownloadManager.DownloadListener{
    public final static String TAG = "BookDownloadActivity";
    //components
    private GridView gridView ;
    private View emptyView ;
    DownloadAdapter adapter ;
    //data
    private List<TxtDownload> downloads= new ArrayList<TxtDownload>();;
    
    private BottomDialogViewport deleteDialog;//删除提示
    private TextView deleteTitle ;
    private View deleteCancel;//取消
    private View deleteConfirm;//确定
    
    private Dialog networkDialog ;//网络弹窗
	/**
	 * Written on every downloadBook call that passes the connectivity check and read only by the
	 * network dialog's confirm branch in onClick, so a later tap overwrites an earlier unconfirmed
	 * one.
	 */
	private TxtDownload pendingDownload;//等待网络提示确认后下载的任务
	
	
	
	
    private Handler handler = new DownloadHandler(BookDownloadActivity.this);
    
    
    /**
     * 启动activity
     * @param from
     */
    public static void start(Activity from){
        Intent intent = new Intent(from , BookDownloadActivity.class);
        ActivityNavigator.getInstance().openActivity(intent,from);
    }
    
    /**
     * 阅读书籍 
     * @param info
     */
    private void openBook(TxtDownload info) {
        // A null record or an empty file path does nothing at all, with no toast.
        if(info != null){
            if(!TextUtils.isEmpty(info.getFilePath())){
                // Two layouts are tried in order. With filePath "/sd/dl", bookId "42" and fileName
                // "a.txt", the first is "/sd/dl/42/a.txt" and the fallback is "/sd/dl/a.txt".
                String bookPath = info.getFilePath() + "/" + info.getBookId() + "/" + info.getFileName();
                String bookPathOld = info.getFilePath() + "/" + info.getFileName();
                if(fileExists(bookPath)){//按书籍目录存放的路径
                    BookReaderLauncher.launch(this, bookPath , -1);
                }else{
                    if(fileExists(bookPathOld)){//直接存放在下载目录下的路径
                        BookReaderLauncher.launch(this, bookPathOld , -1);
                    }else{
                        showToast("");
                    }
                }
            }
        }
    }
    
    /**
     * 下载书籍，需要时先弹出网络提示
     * @param info
     */
    private void downloadBook(TxtDownload info) {
    	LogUtil.log(TAG, "-----downLoadBook-----info is null=" + (info == null));
        if(info != null){
        	// Connectivity is checked before pendingDownload is written, so an offline tap leaves
        	// any earlier pending item in place.
        	if(!isNetworkAvailable()){
				showToast("请检查您的网络");
				return ;
			}
        	
            pendingDownload = info;//记录待下载任务
        	// When a prompt is needed, the start is deferred to the dialog's confirm button.
        	// Otherwise the download starts at once.
        	if(needNetworkPrompt()){
        		showNetworkDialog();
        	}else{
        		DownloadManager.getInstance().startDownload(info);
        	}
        }
    }
    
    /**
     * 文件是否存在
     * @param filePath
     * @return
     */
    private boolean fileExists(String filePath) {
        // Returns false for a null or empty path, and also when File.exists throws, for example
        // with a SecurityException.
        boolean isExist = false ;
        if(!TextUtils.isEmpty(filePath)){
            try {
                isExist = new File(filePath).exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isExist;
    }
    
    private void initViews(){
        gridView = (GridView) findViewById(R.id.book_download_listView);
        emptyView = findViewById(R.id.book_down_empty);
        // The adapter starts with no data and is filled by refreshViews once loadData runs.
        adapter = new DownloadAdapter();
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(BookDownloadActivity.this);
        gridView.setOnItemLongClickListener(BookDownloadActivity.this);
        findViewById(R.id.webkit_top_back).setOnClickListener(this);
    }
    
    
    /**
     * 删除对象
     * @param info
     */
    final void deleteDownload(TxtDownload info) {
        if(info != null){
            // The list entry is removed first so the grid updates at once. The database row and
            // the manager task are deleted even when the list did not hold the record. contains
            // and remove depend on TxtDownload's equals.
            if(downloads != null && downloads.contains(info)){
                downloads.remove(info);
                refreshViews();
            } 
            
            DownloadDao.getInstance().delete(info.getBookId(), info.getDownloadUrl());
            // Passes the same filePath, bookId and fileName pieces that openBook uses to build the
            // book's path, plus the task key from DownloadManager.keyOf.
            DownloadManager.getInstance().deleteTask(true, DownloadManager.keyOf(info), info.getFilePath(), info.getBookId() , info.getFileName());
            showToast("");
        }
    }
    
    /**
     * 加载数据绑定页面
     */
    private void loadData(){
        // Overwrites the list reference with the DAO's result, so records removed earlier by
        // deleteDownload are not carried over.
        downloads = DownloadDao.getInstance().getAll();
        refreshViews();
    }
    
    private void showDeleteDialog(TxtDownload info){
        if(info != null){
            // The dialog and its views are built once and reused. Cancel is bound a single time
            // because onClick handles it by view id.
            if(deleteDialog == null){
                View view = getLayoutInflater().inflate(R.layout.view_dialog_bottom_bookdown_del, null);
                deleteTitle = (TextView) view.findViewById(R.id.dialog_bookdown_del_title_tv);
                deleteCancel = view.findViewById(R.id.dialog_bookdown_del_cancel_tv);
                deleteConfirm = view.findViewById(R.id.dialog_bookdown_del_confirm_tv);
                
                deleteCancel.setOnClickListener(this);
                deleteDialog = new DeleteDialog(this, this, view);
            }
            deleteTitle.setText(info.getBookName());
            
            // A new listener is bound on each show so that confirm acts on the record that was
            // long-pressed this time, not on an earlier one.
            deleteConfirm.setOnClickListener(new DeleteClickListener(this, info));
            deleteDialog.show();
        }
    }
    
    
    /**
     * 更新页面
     */
    private void refreshViews(){
        adapter.setData(downloads);
        // A null or empty list shows the empty view, and any other list hides it.
        if(downloads == null || downloads.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    
	private void showNetworkDialog() {
		// Built once on first use. Both buttons route to onClick, which tells them apart by view
		// id.
		if(networkDialog == null){
			View v = getLayoutInflater().inflate(R.layout.view_dialog_network, null);
			v.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
			v.findViewById(R.id.dialog_confirm_tv).setOnClickListener(this);
			networkDialog = new Dialog(this,R.style.net_dialog);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			networkDialog.addContentView(v, params);
			// Dismissing by an outside touch starts nothing and leaves pendingDownload set.
			networkDialog.setCanceledOnTouchOutside(true);
		}
		networkDialog.show();
	}
	
	private void dismissNetworkDialog(){
		if(networkDialog != null && networkDialog.isShowing()){
			networkDialog.dismiss();
		}
	}
	
	/**
	 * 是否需要提示网络
	 * @return
	 */
	private boolean needNetworkPrompt() {
		// The argument must match the one the confirm branch passes to markPrompted for the prompt
		// to be recorded as already shown.
		return ConfigManager.getInstance().shouldPrompt(1);
	}

	private boolean isNetworkAvailable(){
		return NetworkUtils.isNetworkConnected(this);
	}
	
	
	final void dismissDeleteDialog() {
	    if(deleteDialog!=null){
	        deleteDialog.dismiss();
	    }
	}
    
	@Override
    public void onRequestStart() {
        
    }

    @Override
    public void onDownloadProgress(String id, int type, long size , long total, String method) {
        // Callbacks with a zero total are dropped. Others are reposted to the application handler
        // instead of updating the grid inside the callback.
        if(total != 0){
            NorvezaApplication.getHandler().post(new ProgressUpdateTask(this,type,method,id,size,total));
        }
    }

    @Override
    public void onRequestEnd() {
        
    }
    
    //点击事件
    @Override
    public void onClick(View v) {
    	int id =v.getId();
    	switch (id) {
		case R.id.webkit_top_back://退出
			ActivityNavigator.getInstance().closeActivity(this);
			break;
		case R.id.dialog_bookdown_del_cancel_tv://删除提示：取消
		    dismissDeleteDialog();
			break;
		case R.id.dialog_cancel_tv://网络提示：取消
			dismissNetworkDialog();
			break;
		// The network is checked again because it may have dropped while the dialog was open. The
		// prompt is marked as shown only on success, so an offline confirm brings the prompt back
		// next time.
		case R.id.dialog_confirm_tv:
			dismissNetworkDialog();
			if(isNetworkAvailable()){				
				ConfigManager.getInstance().markPrompted(1);
				DownloadManager.getInstance().startDownload(pendingDownload);
			}else{
				showToast("请检查您的网络");
			}
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_download);
        initViews();
        // Must follow initViews, because refreshViews dereferences the adapter and emptyView.
        loadData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager instance = DownloadManager.getInstance();
        // Pairs with the registration in onPostCreate, so the manager stops calling back into a
        // destroyed activity.
        instance.unregisterListener(this);
        
        if(downloads != null){
            downloads.clear();
            downloads = null;
        }
        
        if(deleteDialog!=null){
            deleteDialog.dismiss();
        }
        
        if(adapter != null){
            adapter.release();
        }
        pendingDownload = null;
    }
    
    //点击条目：未完成的继续下载，已完成的打开阅读
    @Override
    public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
        if(downloads != null){
            // Out-of-range positions are ignored. Statuses other than 1, 3 and 4 also do nothing.
            if(position >= 0 && position < downloads.size()){
                TxtDownload info = downloads.get(position);
                switch (info.getDownloadStatus()) {
                    case 1:
                    case 3:
                        downloadBook(info);
                        break ;
                    case 4:
                        openBook(info);
                        break ;
                    default:
                        break ;
                }
                
            }
        }
        
    }
    
    
    //长按弹出删除提示框
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
    	// Only the upper bound is checked. Returning true consumes the long-press, so the item
    	// click does not also fire.
    	if(downloads != null && downloads.size() > position) {
    		showDeleteDialog(downloads.get(position));
    	}
        return true ;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean work = false ;
        // Closing goes through ActivityNavigator, and returning true keeps the default back
        // handling from running as well.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().closeActivity(BookDownloadActivity.this);
            work = true ;
        } else {
            work = super.onKeyDown(keyCode, event);
        }
        return work;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DownloadManager instance = DownloadManager.getInstance();
        // Registration happens after onCreate has loaded the records, so progress callbacks always
        // find the adapter built.
        instance.registerListener(this);
    }
}
