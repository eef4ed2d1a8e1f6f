/*
 * Passes the book id itself as the entry for the book trigger type.
 */
package com.norveza.monthlyticket.trigger.core;

import com.norveza.monthlyticket.trigger.TicketTriggerManager;

/**
 * Records a book (type 3).
 */
public class BookTriggerTask extends TriggerTask {

    public BookTriggerTask(String bookId) {
        super(TicketTriggerManager.TRIGGER_TYPE_BOOK, bookId);
    }
}
