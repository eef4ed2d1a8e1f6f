package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chapter of a writer's book, kept until it is uploaded.
 */
@DatabaseTable(tableName = "writer_chapter_info")
public class WriterChapterInfo {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "N_WRITER_INFO_ID")
    private int writerInfoId;

    public int getWriterInfoId() {
        return writerInfoId;
    }
}
