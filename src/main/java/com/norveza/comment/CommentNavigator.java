/*
 * Opens the comment screen described by a JSON page-info string, choosing the activity by the
 * page's type field.
 */
package com.norveza.comment;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 跳转跟帖界面
 */

public class CommentNavigator {

    /**
     * 按页面信息中的类型打开对应的评论界面
     */
    public static void openCommentPage(Activity ctx, String uri){
        // A null or finishing activity, an empty string or text that CommentPageInfo cannot parse
        // each returns without opening anything.
        if(ctx == null || ctx.isFinishing()){
            return;
        }

        if(TextUtils.isEmpty(uri)){
            return;
        }
        CommentPageInfo pageInfo = CommentPageInfo.parsrJson(uri);
        if(pageInfo == null){
            return;
        }
        String type = pageInfo.getType();
        // Type 0 needs a URL: inside BookCommentDetailWebActivity it calls openCommentDetail,
        // elsewhere openCommentDetailPage. Types 2 and 3 open the same web activity. Any other
        // type, or type 0 without a URL, is ignored.
        if("0".equals(type)
                && !TextUtils.isEmpty(pageInfo.getUrl())){
            if(ctx instanceof BookCommentDetailWebActivity){
                BookCommentDetailWebActivity.openCommentDetail(ctx, pageInfo);
            }else{
                BookCommentDetailWebActivity.openCommentDetailPage(ctx, pageInfo);
            }
        }else if("1".equals(type)){
            BookCommentActivity.start(ctx, pageInfo);
        }else if("2".equals(type)){
            BookCommentWebActivity.open(ctx, pageInfo);
        }else if("3".equals(type)){
            BookCommentWebActivity.open(ctx, pageInfo);
        }
    }
}
