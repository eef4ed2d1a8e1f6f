package com.norveza.check;

/** Told when the checks before a purchase have passed. */
public interface CheckCallback {
    void onPassed();
}
