package com.norveza.app;

public class ViewPagerState {
}
