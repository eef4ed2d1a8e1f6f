package com.norveza.model.bean.gson;

/**
 * The writer's main book list as the server returns it.
 */
public class WriterMainBookListBean {
    private boolean notWirter;
    public WriterMainBookInfo data;

    public boolean isNotWirter() {
        return notWirter;
    }

    /** Takes over another answer's content. */
    public void refferCopy(WriterMainBookListBean other) {
        notWirter = other.notWirter;
        data = other.data;
    }

    /** The writer's profile and books. */
    public static class WriterMainBookInfo {
    }

    public static class BookCover {
    }
}
