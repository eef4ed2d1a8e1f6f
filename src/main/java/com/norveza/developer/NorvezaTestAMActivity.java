/*
 * Test entry that opens a reader page from intent extras and then finishes itself. Only when
 * activity_name equals "ReadActivity" does it read uid, bid, cid, bookname and booktype, build a
 * Y4BookInfo whose current chapter carries cid and whose previous and next chapters are empty
 * objects, and call ReadActivity.openReadActivity. Any other or missing name finishes at once.
 */
package com.norveza.developer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

public class NorvezaTestAMActivity extends Activity {

	public static final String EXTRA_ACTIVITY_NAME = "activity_name";
	public static final String READ_ACTIVITY = "ReadActivity";
	public static final String TAG = CommonUtils.makeLogTag(NorvezaTestAMActivity.class.getSimpleName());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据 activity_name 判断要打开的界面
		String fromActivity = getIntent().getStringExtra(EXTRA_ACTIVITY_NAME);
		if(TextUtils.equals(fromActivity, READ_ACTIVITY)){
			// 打开阅读页
			String uid = getIntent().getStringExtra("uid");
			String bid = getIntent().getStringExtra("bid");
			String cid = getIntent().getStringExtra("cid");
			String bookname = getIntent().getStringExtra("bookname");
			String booktype = getIntent().getStringExtra("booktype");
			
			Y4BookInfo bookInfo = new Y4BookInfo();
			bookInfo.setBookID(bid);
			// booktype must be an integer string. Any other value, or a missing extra, finishes
			// without opening the reader.
			try {
				bookInfo.setBookType(Integer.parseInt(booktype));
			} catch (NumberFormatException e) {
				finish();
				return;
			}
			bookInfo.setUserID(uid);
			bookInfo.setBookName(bookname);
			
			Y4ChapterInfo curChapter = new Y4ChapterInfo();
			curChapter.setCid(cid);
			bookInfo.setCurChapter(curChapter);
			bookInfo.setPreChapter(new Y4ChapterInfo());
			bookInfo.setNextChapter(new Y4ChapterInfo());
			
			ReadActivity.openReadActivity(bookInfo, this, -1);
			
			// Finishing right after starting the reader means this screen does not stay on the
			// back stack.
			finish();
		}else{
			finish();
		}
	}
}
