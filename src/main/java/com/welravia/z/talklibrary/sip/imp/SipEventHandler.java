/*
 * Listener subtype that adds no methods beyond onSipMessage.
 */
package com.welravia.z.talklibrary.sip.imp;

public interface SipEventHandler extends SipMessageListener {

}
