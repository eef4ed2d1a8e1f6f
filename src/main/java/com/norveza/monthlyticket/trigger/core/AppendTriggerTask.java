package com.norveza.monthlyticket.trigger.core;

import com.norveza.monthlyticket.trigger.TicketTriggerManager;

/**
 * Records a chapter read (type 2): the entry is uid + ":" + messageKey, as the reader passes
 * (user, book, chapter).
 */
public class AppendTriggerTask extends TriggerTask {

    public AppendTriggerTask(String key, String uid, String messageKey) {
        super(TicketTriggerManager.TRIGGER_TYPE_CHECK, uid + ":" + messageKey);
    }
}
