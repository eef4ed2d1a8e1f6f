/*
 * One row of the reply list, showing the replier, time, title, text and a set of function buttons.
 * bindItem fills the views from a MsgReplyData and restores the praised flag from
 * MsgReplyStateCache. It shows the reply and top buttons according to the item type and the
 * current user, and picks gap and background styles. Function 0 hands the item to a ReplyListener.
 * Functions 1 to 4 send praise, top, essence or highlight requests through this row's own
 * TaskManager, then update the item's flags and the cache.
 */
package com.norveza.msgcenter.msgreply;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.emoji.EmojiconTextView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.StorageUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;

public class MsgReplyItemView extends RelativeLayout {
    private NetImageView headImage;
    private TextView nameView;
    private TextView timeView;
    private TextView titleView;
    private EmojiconTextView contentView;
    private TextView gapText;
    private View gapView;
    private MsgReplyFuncView funcView;
    /**
     * Set by the adapter; without it, the reply button does nothing.
     */
    private ReplyListener replyListener;
    /**
     * Item currently bound to the row, replaced on each bindItem; logFuncClick reads it, and
     * runFuncAction compares against it to decide whether the view still shows the same item.
     */
    private MsgReplyData replyItem;
    /**
     * Created on first use in runFuncAction and reused after that, so this row runs only one
     * function request at a time.
     */
    private TaskManager mTaskManager;
    private Context mContext;
    private TextView authorView;

    public MsgReplyItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_msg_reply, this);
        gapView = findViewById(R.id.gap_view);
        gapText = (TextView) findViewById(R.id.gap_text);
        headImage = (NetImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (EmojiconTextView) findViewById(R.id.content);
        funcView = (MsgReplyFuncView) findViewById(R.id.msg_reply_func);
        authorView = (TextView) findViewById(R.id.author);
    }

    public void setOnReplyListener(ReplyListener replyListener){
        this.replyListener = replyListener;
    }

    /**
     * A null item returns early and leaves the previous item's content and listener in place.
     */
    public void bindItem(final MsgReplyData item, boolean isFirstItem, boolean isLastItem){
        if(item == null){
            return;
        }
        replyItem = item;

        // The placeholder head is set first, so it shows until the user icon URL loads.
        headImage.setImageResource(R.drawable.icon_msg_reply_head);
        headImage.setImageUrl(item.getUserIcon());

        nameView.setText(item.getUserName());

        timeView.setText(NetworkUtils.formatTime(item.getTimeStamp()));

        contentView.setEmojiconSize(CommonUtils.dip2px(NorvezaApplication.getContext(), 20.0F));
        contentView.setText(!TextUtils.isEmpty(item.getDesc())? item.getDesc() : "");
        contentView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? GONE : View.VISIBLE);

        titleView.setText(item.getTitle());
        titleView.setVisibility(TextUtils.isEmpty(item.getTitle()) ? GONE : View.VISIBLE);

        // The reply function appears only for items whose type equals "10103". The top function
        // appears only when the root message's user is the current user.
        boolean showReply = TextUtils.equals("10103", item.getType());
        boolean showTop = TextUtils.equals(item.getRootUid(), AccountUtils.getUserId());
        funcView.initFuncs(showReply, showTop);

        // Only the praised flag is restored from the cache here. A praise done earlier therefore
        // survives a refresh that brings stale data, while top, essence and highlight come from
        // the item itself.
        MsgReplyStateCache.CacheState cacheData = MsgReplyStateCache.getState(item.getMid());
        if(cacheData != null){
            item.setPraised(cacheData.isPraised());
        }
        // Praise works one way: once an item is praised, the button is disabled and cannot be
        // undone from this row.
        funcView.setFuncEnabled(1, !item.isPraised());

        funcView.setFuncSelected(1, item.isPraised());
        funcView.setFuncSelected(2, item.isTopped());
        funcView.setFuncSelected(3, item.isEssence());
        funcView.setFuncSelected(4, item.isHighlighted());

        boolean showAuthor = item.isAuthor();
        authorView.setVisibility(showAuthor ? VISIBLE : GONE);
        SkinUtils.setTextColor(getContext(), nameView, showAuthor ? R.color.c11 : R.color.c3);

        // The first row shows the gap text, middle rows show the gap line, and the last row shows
        // neither. A row that is both first and last takes the first-row style.
        if(isFirstItem){
            gapText.setVisibility(View.VISIBLE);
            gapView.setVisibility(View.GONE);
        }else if(!isLastItem){
            gapText.setVisibility(View.GONE);
            gapView.setVisibility(View.VISIBLE);
        }else{
            gapText.setVisibility(View.GONE);
            gapView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and captures this item, so a reply tap always
        // passes the item bound at that time.
        funcView.setOnFuncClickListener(new MsgReplyFuncView.MsgReplyFuncListener(){

            @Override
            public void onFuncClick(int funcType) {
                logFuncClick(funcType);

                // 0 opens the reply input, the other types are sent to the server
                if(funcType == 0){
                    if(replyListener != null){
                        replyListener.onReply(item);
                    }
                }else{
                    runFuncAction(funcType);
                }
            }
        });
        // Rows with a jump URL get the pressable item background; other rows get the plain shape.
        if(!TextUtils.isEmpty(item.getJumpUrl())){
            SkinUtils.setBackground(getContext(), this, R.drawable.item1_drawable_color);
        }else{
            SkinUtils.setBackground(getContext(), this, R.drawable.item1_shape_selector_n);
        }
    }

    /**
     * Without a network it only shows a toast. A tap while a request is still running is ignored,
     * not queued.
     */
    private void runFuncAction(final int funcType) {
        if (!StorageUtils.isNetworkAvailable()) {
            ToastUtils.showToast(mContext.getString(R.string.net_error_text));
            return;
        }
        if(mTaskManager == null){
            mTaskManager = new TaskManager(CommonUtils.makeTaskName("msg_reply_func_state"), true);
        }

        if(mTaskManager.getState() != TaskManager.State.RUNNING){
            // The item tapped; the row may be bound to another one before the answer comes.
            final MsgReplyData replyItem = this.replyItem;
            mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    NetResponse response = new NetResponse<>();

                    String mid = replyItem.getMid();
                    String uid = replyItem.getAuthorId();

                    if(1 == funcType){
                        response = MsgReplyRequest.requestPraise(mid, replyItem.getRootMid());
                    }else if(2 == funcType){
                        response = MsgReplyRequest.requestTop(mid, uid, !replyItem.isTopped());
                    }else if(3 == funcType){
                        response = MsgReplyRequest.requestEssence(mid, uid, !replyItem.isEssence());
                    }else if(4 == funcType){
                        response = MsgReplyRequest.requestHighlight(mid, replyItem.getRootMid(), !replyItem.isHighlighted());
                    }

                    taskData.setResult(response);
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    boolean newState = false;
                    NetResponse response = (NetResponse) taskData.getResult();
                    if(response != null){
                        if(200 == response.getCode().intValue()){
                            if(1 == funcType){
                                replyItem.setPraised(true);
                                if(replyItem == MsgReplyItemView.this.replyItem){
                                    funcView.setFuncEnabled(funcType, false);
                                }
                                newState = true;
                            }else if(2 == funcType){
                                newState = !replyItem.isTopped();
                                replyItem.setTopped(newState);
                            }else if(3 == funcType){
                                newState = !replyItem.isEssence();
                                replyItem.setEssence(newState);
                            }else if(4 == funcType){
                                newState = !replyItem.isHighlighted();
                                replyItem.setHighlighted(newState);
                            }
                            if(replyItem == MsgReplyItemView.this.replyItem){
                                funcView.setFuncSelected(funcType, newState);
                            }

                            MsgReplyStateCache.saveState(replyItem);
                        }else{
                            ToastUtils.showToast(TextUtils.isEmpty(response.getMsg()) ? mContext
                                    .getString(R.string.net_error_text) : response.getMsg());
                        }
                    }else{
                        ToastUtils.showToast(mContext.getString(R.string.web_error_text));
                    }
                    return taskData;
                }
            }).execute();
        }
    }

    /**
     * Top, essence and highlight log different events depending on the flag before the request
     * runs. For example, an item that is already topped logs "msg_n_t" and one that is not logs
     * "msg_t".
     */
    private void logFuncClick(int funcType) {
        switch (funcType) {
            case 0:
                StatisticsAgent.onEvent("MsgCenterActivity", "msg_r");
                break;
            case 1:
                StatisticsAgent.onEvent("MsgCenterActivity", "msg_p");
                break;
            case 2:
               if(replyItem.isTopped()){
                   StatisticsAgent.onEvent("MsgCenterActivity", "msg_n_t");
               }else{
                   StatisticsAgent.onEvent("MsgCenterActivity", "msg_t");
               }
                break;
            case 3:
                if(replyItem.isEssence()){
                    StatisticsAgent.onEvent("MsgCenterActivity", "msg_n_pe");
                }else{
                    StatisticsAgent.onEvent("MsgCenterActivity", "msg_pe");
                }
                break;
            case 4:
               if(replyItem.isHighlighted()){
                   StatisticsAgent.onEvent("MsgCenterActivity", "msg_n_g");
               }else{
                   StatisticsAgent.onEvent("MsgCenterActivity", "msg_g");
               }
                break;
        }
    }

    /**
     * Called with the bound item when function 0 is tapped, so the list's owner can open its reply
     * input.
     */
    public interface ReplyListener{
        void onReply(MsgReplyData replyData);
    }
}
