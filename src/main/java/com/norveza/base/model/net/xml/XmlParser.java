package com.norveza.base.model.net.xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XML answer with a handler and gives back what the handler built.
 */
public interface XmlParser {

    /** A SAX handler that builds one result from the document. */
    abstract class Handler extends DefaultHandler {
        public abstract Object getResult();
    }

    Object parse(InputStream in, Handler handler) throws ParserConfigurationException, SAXException, IOException;
}
