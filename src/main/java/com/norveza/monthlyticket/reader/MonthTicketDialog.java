package com.norveza.monthlyticket.reader;

public class MonthTicketDialog {
}
