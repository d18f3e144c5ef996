/*
 * Event object pairing a message string with the SipEvent.SipEventType it relates to. Consumers
 * can switch on getMethod.
 */
package com.welravia.z.talklibrary.bean;

import com.welravia.z.talklibrary.sip.imp.SipEvent;

public class MessageEvent {

	    private String message;
	    private SipEvent.SipEventType method;

	    public MessageEvent(SipEvent.SipEventType method, String message) {
	        this.message = message;
	        this.method = method;
	    }

	    /**
	     * Leaves method null, so code that switches on getMethod() must handle null first or it
	     * throws NullPointerException.
	     */
	    public MessageEvent(String message) {
	        this.message = message;
	    }

	    public String getMessage() {
	        return message;
	    }

	    public SipEvent.SipEventType getMethod() {
	        return method;
	    }

	    public void setMessage(String message) {
	        this.message = message;
	    }

	    public void setMethod(SipEvent.SipEventType method) {
	        this.method = method;
	    }
}
