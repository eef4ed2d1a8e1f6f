package com.norveza.events;

/**
 * Posted when a month-ticket vote state has been written to MonthTicketStore.
 */
public class VoteStateChangedEvent {
}
