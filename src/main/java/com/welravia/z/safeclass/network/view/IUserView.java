/*
 * Callbacks for a SIP-parameter request: the parameters, or a message with an expired flag.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.SipEntity;

public interface IUserView {

    void onSucess(SipEntity.SipParameter sipInfo);

    void onError(String msg, boolean expired);
}
