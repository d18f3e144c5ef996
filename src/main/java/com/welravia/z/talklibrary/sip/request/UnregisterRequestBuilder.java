/*
 * Builds a REGISTER that asks the server to drop this contact's binding. Apart from Expires 0 and
 * a different From tag, it has the same headers as the register builder's request, and errors
 * likewise propagate to the caller.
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

public class UnregisterRequestBuilder {

    public  Request createUnregisterRequest(SipManager sipManager) throws InvalidArgumentException, ParseException {
            AddressFactory addressFactory = sipManager.addressFactory;
            SipProvider sipProvider = sipManager.sipProvider;

            MessageFactory messageFactory = sipManager.messageFactory;
            HeaderFactory headerFactory = sipManager.headerFactory;
            // Create the REGISTER request.
            Address fromAddress = addressFactory.createAddress("sip:" + sipManager.getSipProfile().getUserId() + "@" + sipManager.getSipProfile().getLocalIp());
            fromAddress.setDisplayName(sipManager.getSipProfile().getUserId());

            // To must name the same address-of-record that was registered, because a registrar
            // keys bindings by the To address.
            Address toAddress = addressFactory.createAddress("sip:" + sipManager.getSipProfile().getUserId() + "@" + sipManager.getSipProfile().getServerIp());
            toAddress.setDisplayName(sipManager.getSipProfile().getUserId());

            // This Contact must equal the registered one for the zero Expires below to remove that
            // binding.
            Address contactAddress = sipManager.createContactAddress();



            ArrayList<ViaHeader> viaHeaders = sipManager.createViaHeader();

            // Every call gets a fresh Call-ID and CSeq 1, so it does not reuse any earlier
            // REGISTER's Call-ID; the From tag is the fixed text REGISTER.
            Request request = messageFactory.createRequest(
                    addressFactory.createAddress("sip:" + sipManager.getSipProfile().getContactUser() + "@" + sipManager.getSipProfile().getServerDomain()).getURI()
                    ,Request.REGISTER,
                    sipProvider.getNewCallId(), headerFactory.createCSeqHeader(1L, Request.REGISTER),
                    headerFactory.createFromHeader(fromAddress, "REGISTER"), headerFactory.createToHeader(toAddress, null),
                    viaHeaders,
                    headerFactory.createMaxForwardsHeader(70));

            request.addHeader(headerFactory.createContactHeader(contactAddress));


            // Expires 0 cancels the registration
            ExpiresHeader eh = sipManager.headerFactory.createExpiresHeader(0);
            request.addHeader(eh);

            return request;

        }
}
