package com.norveza.listener;

/**
 * A model's answer to its page: a code (e.g. 200 for success) and the result.
 */
public interface ModelListener {

    void onResult(int flag, Object result);
}
