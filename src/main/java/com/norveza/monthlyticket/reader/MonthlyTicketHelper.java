package com.norveza.monthlyticket.reader;

/**
 * The reader's ticket entry: offered when the book allows (state 1) a reward or either kind of
 * ticket, the same states MonthTicketDialog offers.
 */
public class MonthlyTicketHelper {

    private static final int ENABLED = 1;

    public static boolean isTicketEntryEnabled(int rewardState, int recommendTicketState, int monthTicketState) {
        return rewardState == ENABLED || recommendTicketState == ENABLED || monthTicketState == ENABLED;
    }
}
