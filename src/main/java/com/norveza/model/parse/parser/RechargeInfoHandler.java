/*
 * Builds one RechargeInfo when a recharge element opens and adds a RechargeItem for each later
 * item element; getResult returns that object, or null when no recharge element was seen.
 */
package com.norveza.model.parse.parser;

import com.norveza.base.model.net.xml.XmlParser;
import com.norveza.model.bean.RechargeInfo;
import com.norveza.model.bean.RechargeItem;

import org.xml.sax.Attributes;

/**
 * Reads <recharge code message pageCount hint> with one <item money date status type> per
 * recharge into a RechargeInfo.
 */
public class RechargeInfoHandler extends XmlParser.Handler {

    private RechargeInfo info;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Uses the qualified name when the parser, without namespace handling, leaves the local
        // name empty.
        String name = localName.isEmpty() ? qName : localName;
        if ("recharge".equals(name)) {
            info = new RechargeInfo();
            info.setCode(attributes.getValue("code"));
            info.setMessage(attributes.getValue("message"));
            info.setPageCount(attributes.getValue("pageCount"));
            info.setHint(attributes.getValue("hint"));
        } else if ("item".equals(name) && info != null) {
            info.getRecharges().add(new RechargeItem(attributes.getValue("money"), attributes.getValue("date"),
                    attributes.getValue("status"), attributes.getValue("type")));
        }
    }

    @Override
    public Object getResult() {
        return info;
    }
}
