/*
 * Reads and writes the voted flag that MonthTicketStore keeps for each monthly ticket id. Writing
 * also posts a VoteStateChangedEvent, while reading has no side effect.
 */
package com.norveza.monthlyticket;

import com.norveza.android.utils.event.EventBus;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.events.VoteStateChangedEvent;

/**
 * 投票状态的读写方法
 */
public class MonthlyTicketPrefs {

    /**
     * 设置是否已投票，并发送状态变化事件
     */
    public static void setTicketVoted(String monthlyTicketId, boolean isVoted) {
        MonthTicketStore.setVoted(monthlyTicketId, isVoted);
        // The event is posted on every call, whether or not the stored value changed.
        EventBus.post(new VoteStateChangedEvent());
    }

    /**
     * 查询是否已投票
     */
    public static boolean isTicketVoted(String monthlyTicketId) {
        return MonthTicketStore.isVoted(monthlyTicketId);
    }

}
