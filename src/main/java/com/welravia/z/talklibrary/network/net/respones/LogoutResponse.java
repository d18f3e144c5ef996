package com.welravia.z.talklibrary.network.net.respones;

import com.welravia.z.talklibrary.network.http.parse.InterFaceResponse;

/**
 * Logout reply that adds no fields, so only the common response fields are parsed.
 */
public class LogoutResponse extends InterFaceResponse {
}
