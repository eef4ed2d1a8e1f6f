/*
 * Holds a class entry read by Gson from the label asset: an id, a display name, a minimum word
 * count and a num value, with setters so it can also be filled in code.
 */
package com.norveza.writer.label;

/**
 * A book class that an author files a book under, with its minimum word count.
 */
public class LabelClassBean {

    /**
     * WriterLabelActivity compares this value with the book's classId to decide which class row
     * starts checked.
     */
    private int classId;
    private String className;
    private int minWordCount;
    private int num;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getMinWordCount() {
        return minWordCount;
    }

    public void setMinWordCount(int minWordCount) {
        this.minWordCount = minWordCount;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
