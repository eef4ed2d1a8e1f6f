package com.norveza.activity;

public class BaseOfflineManagerActivity {
}
