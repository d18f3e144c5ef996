/*
 * Builds an out-of-dialog SIP MESSAGE request from the factories, provider and local profile held
 * by a SipManager, and returns it unsent. The From address comes from the profile's user id and
 * local IP, the To address from the caller's target, and the Via and Contact headers from
 * SipManager helpers.
 */
package com.welravia.z.talklibrary.sip.request;

import android.javax.sip.InvalidArgumentException;
import android.javax.sip.SipProvider;
import android.javax.sip.address.Address;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;

import com.welravia.z.talklibrary.sip.SipManager;

import java.text.ParseException;

public class MessageRequestBuilder {

    /**
     * Builds a MESSAGE to targetUrl carrying content as Application/MANSCDP+xml, shaped like the
     * REGISTER builder's request.
     */
    public Request createMessage(SipManager sipManager, String targetUrl, String content) throws ParseException, InvalidArgumentException {
        AddressFactory addressFactory = sipManager.addressFactory;
        SipProvider sipProvider = sipManager.sipProvider;
        MessageFactory messageFactory = sipManager.messageFactory;
        HeaderFactory headerFactory = sipManager.headerFactory;

        // The From URI is sip:userId@localIp, and the same user id is used again as the display
        // name.
        Address fromAddress = addressFactory.createAddress("sip:" + sipManager.getSipProfile().getUserId() + "@" + sipManager.getSipProfile().getLocalIp());
        fromAddress.setDisplayName(sipManager.getSipProfile().getUserId());
        Address toAddress = addressFactory.createAddress(targetUrl);

        // A fresh Call-ID is drawn for each request, with CSeq 1. The From tag is m followed by
        // System.nanoTime, the To header has no tag, and Max-Forwards is 70.
        Request request = messageFactory.createRequest(toAddress.getURI(), Request.MESSAGE,
                sipProvider.getNewCallId(), headerFactory.createCSeqHeader(1L, Request.MESSAGE),
                headerFactory.createFromHeader(fromAddress, "m" + System.nanoTime()), headerFactory.createToHeader(toAddress, null),
                sipManager.createViaHeader(),
                headerFactory.createMaxForwardsHeader(70));
        request.addHeader(headerFactory.createContactHeader(sipManager.createContactAddress()));
        // The body is attached as given, typed Application/MANSCDP+xml.
        request.setContent(content, headerFactory.createContentTypeHeader("Application", "MANSCDP+xml"));
        return request;
    }
}
