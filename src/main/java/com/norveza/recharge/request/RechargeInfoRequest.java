/*
 * Network request that posts content and contact to a recharge info URL built from the action, the
 * current user id, the page index and the type. Byte responses are parsed as XML through
 * RechargeInfoHandler into a RechargeInfo, while the string overload of parseResponse returns
 * null. syncRequest runs the request and turns the parsed code and message into a FeedbackResult.
 */
package com.norveza.recharge.request;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.model.net.xml.SaxXmlParser;
import com.norveza.common.NorvezaUrls;
import com.norveza.model.bean.FeedbackResult;
import com.norveza.model.bean.RechargeInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RechargeInfoRequest extends NetRequest<RechargeInfo> {

    private String contact;
    private String action;
    private String mContent;
    private String mType;
    private int pageIndex = 1;
    public RechargeInfoRequest(final String content, final String contact, final String mType, final String action, final int pageIndex) {
        this.mContent = content;
        this.contact = contact;
        this.mType = mType;
        this.action = action;
        this.pageIndex = pageIndex;
    }
    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("content",mContent);
        params.addParam("contact", contact);
        return params;
    }

    @Override
    protected String[] getUrls() {
        String[] urls = new String[1];
        AccountStore urlStore = AccountStore.getInstance();
        String url= NorvezaUrls.getRechargeInfoUrl(action, AccountUtils.getUserId(),pageIndex,mType);
        // The built URL is passed through AccountStore under the key "norveza" and becomes the
        // only entry in the array.
        urls[0] = urlStore.getUrl("norveza", url);
        return urls;
    }

    protected RechargeInfo parseString(String result, HttpResult<RechargeInfo> response) {
        return null;
    }

    @Override
    protected RechargeInfo parseResponse(String result, HttpResult<RechargeInfo> response) {
        return parseString(result, response);
    }

    @Override
    protected RechargeInfo parseResponse(byte[] bytes, HttpResult<RechargeInfo> response) {
        return parseXmlResponse(bytes, response);
    }
    protected RechargeInfo parseXmlResponse(byte[] data, HttpResult<RechargeInfo> result) {
        RechargeInfo liveSendResponse = null;
        com.norveza.model.parse.parser.RechargeInfoHandler handler = new com.norveza.model.parse.parser.RechargeInfoHandler();
        com.norveza.base.model.net.xml.XmlParser parser = new SaxXmlParser();
        try {
            // Any parser-configuration, SAX or IO exception is printed and null is returned, so
            // the result carries no RechargeInfo.
            liveSendResponse = (RechargeInfo) parser.parse(new ByteArrayInputStream(data), handler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return liveSendResponse;
    }
    /** Sends feedback (action "submit") and reads the answer's code and message; blocks. */
    public NetResponse<FeedbackResult> syncRequest() {
        // The transport code and message are copied even when nothing was parsed; a FeedbackResult
        // is set only when a RechargeInfo came back.
        HttpResult<RechargeInfo> answer = execute();
        NetResponse<FeedbackResult> response = new NetResponse<FeedbackResult>();
        response.setResultCode(answer.getCode());
        response.setMsg(answer.getMsg());
        if (answer.getResult() != null) {
            response.setResult(new FeedbackResult(answer.getResult().getCode(), answer.getResult().getMessage()));
        }
        return response;
    }

    @Override
    protected boolean useByteResponse(){
        return true;
    }
}
