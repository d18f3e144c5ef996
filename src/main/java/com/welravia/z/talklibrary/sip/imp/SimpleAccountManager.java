/*
 * Hands the JAIN SIP client authentication helper one fixed set of credentials, whatever challenge
 * or realm it asks about.
 */
package com.welravia.z.talklibrary.sip.imp;

import android.gov.nist.javax.sip.clientauthutils.AccountManager;
import android.gov.nist.javax.sip.clientauthutils.UserCredentials;
import android.javax.sip.ClientTransaction;

public class SimpleAccountManager implements AccountManager {

    String userName;
    String password;
    String realm;
    
    /**
     * Arguments arrive in the order user, realm, password.
     */
    public SimpleAccountManager(String userName,String realm,String password) {
        this.userName = userName;
        this.password = password;
        this.realm = realm;
    }

    @Override
    public UserCredentials getCredentials(ClientTransaction challenge, String realm) {
        // The challenge and realm arguments are ignored, so every challenge gets the constructor's
        // user, realm and password.
        return new SimpleUserCredentials(userName, this.realm, password);
    }
    
}
