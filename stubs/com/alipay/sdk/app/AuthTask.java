// Stand-in for the Alipay SDK (a sign-in service, not rebuilt): only named by the app's leak fixer.
package com.alipay.sdk.app;

public class AuthTask {
}
