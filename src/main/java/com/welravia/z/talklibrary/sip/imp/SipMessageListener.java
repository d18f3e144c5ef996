/*
 * Callback interface whose single method receives a SipEvent; EventListener is only a tag.
 */
package com.welravia.z.talklibrary.sip.imp;

import java.util.EventListener;

public interface SipMessageListener extends EventListener {
    /**
     * 处理Sip消息
     */
    void onSipMessage(SipEvent event);


}
