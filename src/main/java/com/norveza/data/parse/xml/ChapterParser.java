/*
 * Reads a chapterinfo.xml with a pull parser into a result the caller supplies: the book element's
 * attributes set its name and author, and each chapter element appends one CataLogItem. Nothing is
 * returned and read or parse errors are not thrown, so callers see only what landed in the result
 * they passed.
 */
package com.norveza.data.parse.xml;

import android.util.Xml;

import com.norveza.data.model.CataLogItem;
import com.norveza.data.parse.xml.chapter.ChapterListResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a book bag's chapterinfo.xml:
 * {@code <book bookName=".." author=".."><chapter chapterId=".." chapterName=".."/>...</book>}.
 * A missing or broken file leaves the result as far as it was read.
 */
public class ChapterParser {

    public static void parse(ChapterListResult result, String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Counts chapter elements from 0 in document order; the third chapter gets 2 as both
            // its start and its end index.
            int index = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("book".equals(parser.getName())) {
                    // A missing attribute gives null; if several book elements appear, the last
                    // one's values stay.
                    result.setBookName(parser.getAttributeValue(null, "bookName"));
                    result.setAuthor(parser.getAttributeValue(null, "author"));
                } else if ("chapter".equals(parser.getName())) {
                    // Appends to whatever the list already holds, so parsing twice into one result
                    // doubles the chapters.
                    result.getChapterList().add(new CataLogItem(parser.getAttributeValue(null, "chapterId"),
                            parser.getAttributeValue(null, "chapterName"), index, index));
                    index++;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // what was read stays
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }
    }
}
