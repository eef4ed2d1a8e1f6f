/*
 * Turns a book into two parallel lists, chapter titles and plain-text bodies, either by cutting a
 * text string at heading lines or by walking an epub zip. For an epub, container.xml names the
 * OPF. The OPF manifest maps ids to zip paths, the spine gives reading order, and a nav item or
 * the spine's toc attribute picks the table of contents whose labels become titles. Each href is
 * made into a zip path by resolve, relative to the file it was written in, so lookups in the zip
 * and in the title map use the same keys. Every zip entry is read whole into memory and decoded as
 * UTF-8 before it is parsed.
 */
package com.norveza.y4.model.service;

import android.text.Html;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The chapters of a local, unencrypted .epub file for {@link ReadViewController}: the OPF spine in
 * reading order, each item's title from the NCX or nav table of contents (else the book's name),
 * and its XHTML as plain text. No decryption, CSS or images. A text file's chapters start at its
 * headings ({@link #ofText}).
 */
class LocalEpub {

    /**
     * A heading is a whole line, optionally indented by spaces, tabs or ideographic spaces. It is
     * either 第, Chinese or Arabic numerals and one of 章节回卷 followed by up to 30 more characters,
     * or "Chapter", whitespace, digits and up to 40 more characters. MULTILINE lets ^ and $ match
     * at every line.
     */
    private static final Pattern HEADING = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9一二三四五六七八九十百千零〇两]+[章节回卷][^\\r\\n]{0,30}|Chapter\\s+\\d+[^\\r\\n]{0,40})[ \\t]*$",
            Pattern.MULTILINE);

    /**
     * Index i of titles and index i of texts belong to the same chapter. Both lists grow together,
     * and neither is empty once a factory returns.
     */
    final List<String> titles = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    private LocalEpub() {
    }

    /** A text book split at its chapter headings; text before the first one is a chapter of the book's name. */
    static LocalEpub ofText(String text, String bookName) {
        // Text "Preface\n第一章 A\nx" yields two chapters: the book's name with "Preface\n", then
        // "第一章 A" with "第一章 A\nx". Each body keeps its own heading line, and blank text before the
        // first heading makes no chapter.
        LocalEpub book = new LocalEpub();
        Matcher heading = HEADING.matcher(text);
        int start = 0;
        String title = bookName;
        while (heading.find()) {
            // start > 0 means an earlier heading began the current piece; otherwise the piece is
            // the lead-in, kept only when it is not blank. A first heading at offset 0 leaves
            // start at 0, but the next check then sees that heading's own text, so its chapter is
            // still kept.
            if (start > 0 || !text.substring(0, heading.start()).trim().isEmpty()) {
                book.titles.add(title);
                book.texts.add(text.substring(start, heading.start()));
            }
            title = heading.group().trim();
            start = heading.start();
        }
        // The last heading's piece, or the whole text when no heading matched, runs to the end.
        book.titles.add(title);
        book.texts.add(text.substring(start));
        return book;
    }

    static LocalEpub read(File file, String bookName) throws IOException {
        // The zip is closed whether the constructor returns or throws. Parse errors leave as
        // IOException, so callers handle a single type.
        try (ZipFile zip = new ZipFile(file)) {
            return new LocalEpub(zip, bookName);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private LocalEpub(ZipFile zip, String bookName) throws IOException, XmlPullParserException {
        String opf = null;
        XmlPullParser parser = parser(zip, "META-INF/container.xml");
        // Only the first rootfile's full-path is taken.
        while (opf == null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (isStart(parser, "rootfile")) {
                opf = parser.getAttributeValue(null, "full-path");
            }
        }
        if (opf == null) {
            throw new IOException("no OPF in " + zip.getName());
        }
        Map<String, String> hrefs = new HashMap<>();
        List<String> spine = new ArrayList<>();
        String toc = null;
        parser = parser(zip, opf);
        // Manifest items have to come before the spine in the OPF. An itemref or toc id looked up
        // before its item is stored gives null, and null spine entries are skipped below.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (isStart(parser, "item")) {
                String href = resolve(opf, parser.getAttributeValue(null, "href"));
                hrefs.put(parser.getAttributeValue(null, "id"), href);
                String properties = parser.getAttributeValue(null, "properties");
                // The first item whose properties contain "nav" becomes the table of contents. A
                // spine toc attribute seen later replaces it with the NCX path, or with null when
                // that id has no item.
                if (toc == null && properties != null && properties.contains("nav")) {
                    toc = href;
                }
            } else if (isStart(parser, "spine") && parser.getAttributeValue(null, "toc") != null) {
                toc = hrefs.get(parser.getAttributeValue(null, "toc"));
            } else if (isStart(parser, "itemref")) {
                spine.add(hrefs.get(parser.getAttributeValue(null, "idref")));
            }
        }
        // Without a table of contents, every chapter takes the book's name.
        Map<String, String> names = toc == null ? new HashMap<String, String>() : tocTitles(zip, toc);
        for (String href : spine) {
            if (href == null || zip.getEntry(href) == null) {
                continue;
            }
            String html = text(zip, href);
            // Only the part from the first "<body" on is converted, so text in the head is not
            // taken in; without that tag the whole file is converted.
            int body = html.indexOf("<body");
            String plain = Html.fromHtml(body >= 0 ? html.substring(body) : html).toString()
                    .replace("\uFFFC", "").trim();
            String title = names.get(href);
            titles.add(title != null ? title : bookName);
            texts.add(plain);
        }
        if (texts.isEmpty()) {
            throw new IOException("no chapters in " + zip.getName());
        }
    }

    /** First title for each file of an NCX (navLabel text, content src) or nav (a href) table. */
    private static Map<String, String> tocTitles(ZipFile zip, String toc) throws IOException, XmlPullParserException {
        Map<String, String> names = new HashMap<>();
        XmlPullParser parser = parser(zip, toc);
        StringBuilder label = null;
        String lastLabel = null;
        String href = null;
        // In an NCX, a navLabel's <text> sets lastLabel, and the following <content src> files it
        // under that src. In a nav document each <a href> carries its own target, so the title is
        // filed when the tag ends.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            int event = parser.getEventType();
            if (isStart(parser, "text") || isStart(parser, "a")) {
                label = new StringBuilder();
                href = parser.getAttributeValue(null, "href");
            } else if (event == XmlPullParser.TEXT && label != null) {
                label.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && label != null
                    && (localName(parser).equals("text") || localName(parser).equals("a"))) {
                lastLabel = label.toString().trim();
                // Clearing label stops text outside a label from being appended to it.
                label = null;
                if (href != null) {
                    putFirst(names, resolve(toc, href), lastLabel);
                }
            } else if (isStart(parser, "content") && lastLabel != null) {
                putFirst(names, resolve(toc, parser.getAttributeValue(null, "src")), lastLabel);
            }
        }
        return names;
    }

    private static void putFirst(Map<String, String> names, String href, String title) {
        // The first title seen for a path wins: "ch1.xhtml#a" and "ch1.xhtml#b" both resolve to
        // ch1.xhtml, so the first label is kept. Empty labels are skipped so that a later label
        // can fill the slot.
        if (!names.containsKey(href) && title.length() > 0) {
            names.put(href, title);
        }
    }

    private static boolean isStart(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && localName(parser).equals(name);
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        // Drops a namespace prefix, so "opf:item" becomes "item". A name without ':' is unchanged,
        // because indexOf gives -1 and substring(0) is the whole name.
        return name.substring(name.indexOf(':') + 1);
    }

    private static XmlPullParser parser(ZipFile zip, String path) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text(zip, path)));
        return parser;
    }

    private static String text(ZipFile zip, String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            throw new IOException("missing " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zip.getInputStream(entry)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    /** A zip path for an href written in the file at {@code from}: fragment dropped, ../ applied. */
    private static String resolve(String from, String href) throws IOException {
        // From "OEBPS/content.opf", the href "../Text/ch%201.xhtml#p2" becomes "OEBPS/../Text/ch
        // 1.xhtml", and the ".." then removes OEBPS, giving "Text/ch 1.xhtml".
        String path = from.substring(0, from.lastIndexOf('/') + 1)
                + URLDecoder.decode(href.split("#")[0].replace("+", "%2B"), "UTF-8");
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            // A ".." above the zip root is dropped rather than failing.
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(joined.length() == 0 ? "" : "/").append(part);
        }
        return joined.toString();
    }
}
