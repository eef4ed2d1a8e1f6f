/*
 * Marks a class that holds resources the owner must free by calling release().
 */
package com.norveza.reward.presenter;

/**
 * 标识该类持有需要释放的资源。
 */
interface Releasable {
    void release();
}
