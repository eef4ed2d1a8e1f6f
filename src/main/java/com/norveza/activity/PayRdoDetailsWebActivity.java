package com.norveza.activity;

public class PayRdoDetailsWebActivity {
}
