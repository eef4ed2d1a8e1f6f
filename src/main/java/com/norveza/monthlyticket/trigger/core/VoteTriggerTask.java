package com.norveza.monthlyticket.trigger.core;

import com.norveza.monthlyticket.trigger.TicketTriggerManager;

/**
 * Records a successful share (type 1), under the id that the caller passes.
 */
public class VoteTriggerTask extends TriggerTask {

    public VoteTriggerTask(String bookId) {
        super(TicketTriggerManager.TRIGGER_TYPE_UPLOAD, bookId);
    }
}
