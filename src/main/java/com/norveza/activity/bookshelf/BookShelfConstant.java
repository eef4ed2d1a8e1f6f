package com.norveza.activity.bookshelf;

/** Constants of the bookshelf. */
public class BookShelfConstant {

    /** The kinds of imported local book files, by file extension. */
    public enum LocalBookTypeEnum {
        TXT("txt", "TXT"),
        EPUB("epub", "EPUB"),
        UMD("umd", "UMD"),
        PDF("pdf", "PDF");

        private final String extension;
        private final String typeName;

        LocalBookTypeEnum(String extension, String typeName) {
            this.extension = extension;
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        /** The type whose extension the file name ends with, or null. */
        public static LocalBookTypeEnum fromFileName(String fileName) {
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            if (dot < 0) {
                return null;
            }
            String ext = fileName.substring(dot + 1);
            for (LocalBookTypeEnum type : values()) {
                if (type.extension.equalsIgnoreCase(ext)) {
                    return type;
                }
            }
            return null;
        }
    }
}
