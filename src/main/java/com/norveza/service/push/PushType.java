package com.norveza.service.push;

/**
 * Numeric push type codes, compared with AgooPushInfo.getType() by the router, the callback and
 * the stats code to pick routes and report keys.
 */
public class PushType {
    static final int TYPE_URL = 1;
    static final int TYPE_BOOK_COVER = 2;
    static final int TYPE_BOOKSHELF = 3;
    static final int TYPE_TICKET = 4;
    static final int TYPE_APP_WALL = 5;
    static final int TYPE_BOOKSHELF_EVENT = 11;
    static final int TYPE_EXTERNAL_FIRST = 13;
    static final int TYPE_EXTERNAL_SECOND = 14;
    public static final int TYPE_LOCAL_PUSH = 15;

    /**
     * isSupportedType accepts exactly these nine values; codes in the gaps, such as 6 or 12, are
     * rejected.
     */
    public static int[] SUPPORTED_TYPES = new int[] {
            TYPE_URL, TYPE_BOOK_COVER, TYPE_BOOKSHELF, TYPE_TICKET,TYPE_APP_WALL,
            TYPE_BOOKSHELF_EVENT, TYPE_EXTERNAL_FIRST, TYPE_EXTERNAL_SECOND, TYPE_LOCAL_PUSH
    };
}
