/*
 * Receives the response for a finished request, whether it was parsed or built on failure.
 */
package com.welravia.z.talklibrary.network.http.parse;

public abstract interface ResponseCallback<T extends InterFaceResponse> {
	public abstract void onResponse(InterFaceResponse<T> response);
}
