package com.welravia.z.talklibrary.network.http.parse;

import java.io.Serializable;

/**
 * Paging of a response; InterFaceResponse names it as a field type only.
 */
public class PageInfo<T> implements Serializable {
}
