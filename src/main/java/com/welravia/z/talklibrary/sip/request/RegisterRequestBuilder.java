/*
 * Builds a fresh REGISTER request from a SipManager's factories, provider and profile, asking the
 * server for a one-hour binding of the profile's contact. Unlike the INVITE builder, it catches
 * nothing, so parse and argument errors reach the caller.
 */
package com.welravia.z.talklibrary.sip.request;

import android.javax.sip.InvalidArgumentException;
import android.javax.sip.SipProvider;
import android.javax.sip.address.Address;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.header.ExpiresHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.ViaHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;

import com.welravia.z.talklibrary.sip.SipManager;

import java.text.ParseException;
import java.util.ArrayList;

public class RegisterRequestBuilder {

    public  Request createRegisterRequest(SipManager sipManager) throws InvalidArgumentException, ParseException {
            AddressFactory addressFactory = sipManager.addressFactory;
            SipProvider sipProvider = sipManager.sipProvider;

            MessageFactory messageFactory = sipManager.messageFactory;
            HeaderFactory headerFactory = sipManager.headerFactory;
            // Create the REGISTER request.
            Address fromAddress = addressFactory.createAddress("sip:" + sipManager.getSipProfile().getUserId() + "@" + sipManager.getSipProfile().getLocalIp());
            fromAddress.setDisplayName(sipManager.getSipProfile().getUserId());

            // To names the same user at the server IP, while From used the local IP; for user u1,
            // From is sip:u1 at the local IP, To is sip:u1 at the server IP, and both show display
            // name u1.
            Address toAddress = addressFactory.createAddress("sip:" + sipManager.getSipProfile().getUserId() + "@" + sipManager.getSipProfile().getServerIp());
            toAddress.setDisplayName(sipManager.getSipProfile().getUserId());

            // Contact comes from the same SipManager helper the unregister builder uses, while the
            // INVITE builder assembles its own Contact URI.
            Address contactAddress = sipManager.createContactAddress();



            ArrayList<ViaHeader> viaHeaders = sipManager.createViaHeader();

            // The request URI is the contact user at the server domain, not the user id. Each call
            // takes a new Call-ID and restarts CSeq at 1 with a fixed From tag.
            Request request = messageFactory.createRequest(
                    addressFactory.createAddress("sip:" + sipManager.getSipProfile().getContactUser() + "@" + sipManager.getSipProfile().getServerDomain()).getURI()
                    ,Request.REGISTER,
                    sipProvider.getNewCallId(), headerFactory.createCSeqHeader(1L, Request.REGISTER),
                    headerFactory.createFromHeader(fromAddress, "c3ff411e"), headerFactory.createToHeader(toAddress, null),
                    viaHeaders,
                    headerFactory.createMaxForwardsHeader(70));

            request.addHeader(headerFactory.createContactHeader(contactAddress));


            // Requests a 3600 second (60 minute) binding, which outlasts the re-register that
            // KeepAliveService sends every 55 keepalives.
            ExpiresHeader eh = sipManager.headerFactory.createExpiresHeader(3600);
            request.addHeader(eh);

            return request;

        }
}
