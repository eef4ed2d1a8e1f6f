package com.norveza.activity;

public class FeedBackActivity {
}
