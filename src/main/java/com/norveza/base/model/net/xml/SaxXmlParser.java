/*
 * Parses the stream with a new SAX parser from the platform factory, feeding its events to the
 * handler, then returns what the handler built.
 */
package com.norveza.base.model.net.xml;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The XmlParser of the platform's SAX parser.
 */
public class SaxXmlParser implements XmlParser {

    @Override
    public Object parse(InputStream in, Handler handler) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        return handler.getResult();
    }
}
