package com.norveza.browser;

public class BrowserTabActivity {
}
