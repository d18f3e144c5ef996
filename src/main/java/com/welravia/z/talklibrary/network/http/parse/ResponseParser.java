package com.welravia.z.talklibrary.network.http.parse;

/**
 * 响应转换接口(将string转成对应类)
 */
public interface ResponseParser {
	<T extends InterFaceResponse> T parse(String json, Class<T> responseClass);
}
