/*
 * Fixes a response class once, so callers can parse JSON without passing the class each time.
 */
package com.welravia.z.talklibrary.network.http.parse;

/**
 * 响应转换基类(将string转成对应类)
 */
public class TypedResponseParser<T extends InterFaceResponse> {
    private Class<T> responseType;

    public TypedResponseParser(Class<T> responseType) {
        this.responseType = responseType;
    }

    public T parse(String json) {
        // Null results and parse exceptions from GsonResponseParser reach the caller unchanged.
        return new GsonResponseParser().parse(json, responseType);
    }
}
