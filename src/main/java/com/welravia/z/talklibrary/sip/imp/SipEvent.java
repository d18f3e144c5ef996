/*
 * Event object that carries its source and a SipEventType; the nested enum lists the eight kinds
 * of SIP event that listeners tell apart.
 */
package com.welravia.z.talklibrary.sip.imp;

import java.util.EventObject;

/**
 * A SIP event handed to each SipMessageListener.
 */
public class SipEvent extends EventObject {

    public SipEventType type;

    public SipEvent(Object source, SipEventType type, String content, String from) {
        super(source);
        this.type = type;
    }

    public enum SipEventType {
        REGISTER, BYE, HINT, CALL, INVITEACK, offLine, DRAW, MESSAGE
    }
}
