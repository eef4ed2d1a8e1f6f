package com.norveza.browser;

public class BrowserActivity {
}
