package com.welravia.z.talklibrary.network.net.respones;

import com.welravia.z.talklibrary.bean.Account;
import com.welravia.z.talklibrary.network.http.parse.InterFaceResponse;

/**
 * Login reply: the common response fields plus an Account that Gson fills from the JSON "account"
 * field.
 */
public class LoginResponse extends InterFaceResponse {

    private Account account;

    public Account getAccount(){
        return account;
    }
}
