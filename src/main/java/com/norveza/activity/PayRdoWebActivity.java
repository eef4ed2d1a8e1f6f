package com.norveza.activity;

public class PayRdoWebActivity {
}
