// Stand-in for the UC WebView export: marks the methods a page's JavaScript may call. The app's
// pages run on Android's own WebView, which reads android.webkit.JavascriptInterface, set beside it.
package com.uc.webview.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
