/*
 * Joins Volley's success and error listener interfaces into one callback type.
 */
package com.galrabex.core;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {

}
