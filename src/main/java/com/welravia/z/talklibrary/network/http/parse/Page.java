package com.welravia.z.talklibrary.network.http.parse;

import java.io.Serializable;

/**
 * A page of a response; InterFaceResponse names it as a field type only.
 */
public class Page<T> implements Serializable {
}
