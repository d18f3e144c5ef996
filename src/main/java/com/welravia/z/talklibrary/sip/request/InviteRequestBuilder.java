/*
 * Builds a SIP INVITE for an audio call from a SipManager's factories, provider and profile. The
 * request is addressed to the callee URI and carries a loose-routing Route to the profile's
 * server. It also carries any custom headers, a Subject, a Contact and an SDP body offering to
 * receive PCMA audio on the given RTP port. Any failure while building is printed and turned into
 * a null return.
 */
package com.welravia.z.talklibrary.sip.request;

import android.javax.sip.SipProvider;
import android.javax.sip.address.AddressFactory;
import android.javax.sip.address.SipURI;
import android.javax.sip.address.URI;
import android.javax.sip.header.ContentTypeHeader;
import android.javax.sip.header.FromHeader;
import android.javax.sip.header.HeaderFactory;
import android.javax.sip.header.ToHeader;
import android.javax.sip.header.ViaHeader;
import android.javax.sip.message.MessageFactory;
import android.javax.sip.message.Request;

import com.welravia.z.talklibrary.sip.SipManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class InviteRequestBuilder {


    /**
     * 添加自定义头
     */
    private void addCustomHeaders(final Request request,SipManager sipManager){
        // Each entry becomes one header named by its key; a ParseException is printed and only
        // that header is skipped, so the remaining entries are still added.
        for(Map.Entry<String,String> entry:sipManager.getCustomHeaders().entrySet()){
            try {
                request.addHeader(sipManager.headerFactory.createHeader(entry.getKey().toString(),entry.getValue().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null rather than throwing when any step fails, so callers need to check the result
     * before sending it.
     */
    public Request createInvite(SipManager sipManager,String calleeUri,int rtpPort) {
        try {
            AddressFactory addressFactory = sipManager.addressFactory;
            SipProvider sipProvider = sipManager.sipProvider;

            MessageFactory messageFactory = sipManager.messageFactory;
            HeaderFactory headerFactory = sipManager.headerFactory;
            FromHeader fromHeader = headerFactory.createFromHeader(
                    addressFactory.createAddress(
                            addressFactory.createSipURI(sipManager.getSipProfile().getUserId(),sipManager.getSipProfile().getSipDomain())),
                    "Tzt0ZEP92");

            ToHeader toHeader = headerFactory.createToHeader(addressFactory
                    .createAddress(addressFactory.createURI(calleeUri)), null);

            URI requestURI = addressFactory.createURI(calleeUri);

            ArrayList<ViaHeader> viaHeaders = sipManager.createViaHeader();
            // Each call takes a fresh Call-ID from the provider and starts CSeq at 1 with
            // Max-Forwards 70, and the To header has no tag, so the INVITE starts a new call and
            // does not continue an existing dialog.
            Request request = messageFactory.createRequest(requestURI,
                    Request.INVITE, sipProvider.getNewCallId(),
                    headerFactory.createCSeqHeader(1L,
                            Request.INVITE), fromHeader, toHeader, viaHeaders,
                    headerFactory.createMaxForwardsHeader(70));

            request.addHeader(headerFactory.createSupportedHeader( "replaces, outbound"));

            addCustomHeaders(request,sipManager);

            //路由头
            SipURI routeAddress = addressFactory.createSipURI("34020000001320000040",sipManager.getSipProfile().getServerIp());
            // The lr parameter marks the server as a loose router, so the request is sent through
            // it while the request URI stays the callee; transport and port come from the profile.
            routeAddress.setTransportParam(sipManager.getSipProfile().getTransport());
            routeAddress.setLrParam();
            routeAddress.setPort(sipManager.getSipProfile().getServerPort());

            request.addHeader(headerFactory.createRouteHeader(addressFactory.createAddress(routeAddress)));
            //主题
            request.addHeader(headerFactory.createSubjectHeader(sipManager.getSipProfile().getDeviceId() + ":077s9PFNMUQjCX,"+sipManager.getSipProfile().getUserId()+":077s9PFNMUQjCX3ovq1w2ChiHB"));

            ContentTypeHeader contentTypeHeader=  headerFactory.createContentTypeHeader( "application", "sdp");
            SipURI contactURI = addressFactory.createSipURI(sipManager.getSipProfile().getContactUser(),sipManager.getSipProfile().getLocalIp());
            // The port is read from the provider's listening point for the profile's transport, so
            // replies come back to the port this stack listens on.
            contactURI.setPort(sipProvider.getListeningPoint(sipManager.getSipProfile().getTransport()).getPort());
            request.addHeader(headerFactory.createContactHeader( addressFactory.createAddress(contactURI)));

            //fmt标识符必须小于128,
            String sdp="v=0\r\n"+
                    "o= 34020000001320000001 0 0 IN IP4 "+sipManager.getSipProfile().getLocalIp()+"\r\n"+
                    "s=Play\r\n"+
                    "c=IN IP4 "+sipManager.getSipProfile().getLocalIp()+"\r\n"+
                    "t=0 0\r\n"+
                    "m=audio "+rtpPort+" TCP/RTP/AVP 8\r\n"+
                    "a=recvonly\r\n"+
                    "a=rtpmap:8 PCMA/8000\r\n"+
                    "y=0100000001\r\n"+
                    "f=v/////a/1/8/1";

            // For rtpPort 10000 the media line reads m=audio 10000 TCP/RTP/AVP 8: RTP over TCP
            // with static payload type 8, mapped to PCMA at 8000 Hz, and a=recvonly says this side
            // only receives. Lines are joined with CRLF, and getBytes uses the platform default
            // charset.
            request.setContent(sdp.getBytes(),contentTypeHeader);

            return request;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
