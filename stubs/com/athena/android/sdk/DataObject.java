// Stand-in for the Athena typesetting engine's data objects (the engine is a native renderer, not
// rebuilt): plain holders of what the engine and the reader pass each other, with the fields that
// the reader reads.
package com.athena.android.sdk;

import java.util.ArrayList;

public class DataObject {

    public static class AthBookMetaData {
        /** Bit 1 set: the book's own style is kept. */
        public int metaOptions;
    }

    public static class AthBookmark {
        public int bmType;
        public int context;
        public int position;
        public String chapterId;

        public AthBookmark(int bmType, int context, int position, String chapterId) {
            this.bmType = bmType;
            this.context = context;
            this.position = position;
            this.chapterId = chapterId;
        }
    }

    public static class AthOnlineInfo {
        public String onlineUrl;
        public String innerPath;
        public int byteSize;
    }

    public static class AthChapterInfo {
        public int opts;
        public AthOnlineInfo onlineInfo;
    }

    public static class AthDecryptKey {
        public final int keyType;
        public final byte[] key;
        public final byte[] userId;

        public AthDecryptKey(int keyType, byte[] key, byte[] userId) {
            this.keyType = keyType;
            this.key = key;
            this.userId = userId;
        }
    }

    public static class AthRectArea {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
    }

    public static class AthLine {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
    }

    public static class AthSentenceStruct {
        public ArrayList<AthRectArea> lineRects = new ArrayList<>();
    }

    public static class AthPaginateRetInfo {
        public float pageSizeRow;
        public float pageSizeCol;
    }

    /** One entry of a book's table of contents: its title, its place in the book, its depth. */
    public static class AthTOC {
        public String title;
        public String uri;
        public int index;
        public int level;
    }

    /** One object drawn on a page. */
    public static class AthObject {
        public String text;
        public int x;
        public int y;
    }

    /** One sentence of a page's text. */
    public static class AthStruct {
        public String data;
    }
}
