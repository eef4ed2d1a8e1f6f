package com.norveza.model.bean.gson;

/**
 * The writer's main book list as the server returns it.
 */
public class WriterMainBookListBean {
    private boolean notWirter;

    public boolean isNotWirter() {
        return notWirter;
    }
}
