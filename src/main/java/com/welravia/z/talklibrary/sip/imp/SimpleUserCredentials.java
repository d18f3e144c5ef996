/*
 * An immutable value object: the constructor sets the user name, SIP domain and password once, and
 * the UserCredentials getters return them unchanged for digest authentication in the NIST SIP
 * client auth utilities.
 */
package com.welravia.z.talklibrary.sip.imp;

import android.gov.nist.javax.sip.clientauthutils.UserCredentials;

/**
 * The user, domain and password that SimpleAccountManager answers a digest challenge with.
 */
public class SimpleUserCredentials implements UserCredentials {

    private final String userName;
    private final String sipDomain;
    private final String password;

    /**
     * The arguments are stored without checks, so a null comes straight back from its getter.
     */
    public SimpleUserCredentials(String userName, String sipDomain, String password) {
        this.userName = userName;
        this.sipDomain = sipDomain;
        this.password = password;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getSipDomain() {
        return sipDomain;
    }
}
