/*
 * Single-method callback that hands back one untyped result object.
 */
package com.norveza.payment.listener;

/**
 * 返回值接口
 */
public interface ValueCallback2 {
    void accept(Object obj);
}
