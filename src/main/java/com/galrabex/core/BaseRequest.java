/*
 * Volley request that turns a JSON response into type T with Gson, using a TypeToken to keep the
 * generic type. The constructor picks the timeout from whether a post body is given.
 * parseNetworkResponse decodes on Volley's worker thread, and deliverResponse then passes the
 * result to the single listener, which also receives errors.
 */
package com.galrabex.core;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * BaseRequest class to create a request to url
 * type of expected data cast via TypeToken and Gson
 *
 */

public class BaseRequest<T> extends Request<T>{
    private ResponseListener<T>listener;
    private Map<String, String> params;
    private TypeToken<T>typeToken;
    /**
     * Dates in responses must use this pattern, for example "2020-01-31 14:05:00", or parsing them
     * fails.
     */
    private GsonBuilder gsonBuilder=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
    private Gson gson=gsonBuilder.create();

    public BaseRequest(int method, String url, Map<String, String> params, String postBody, TypeToken<T>typeToken, ResponseListener<T> listener){
        super(method, url, listener);

        this.params=params;
        this.typeToken=typeToken;
        this.listener=listener;

        // 5000 ms timeout with no body, 13000 ms with one, and 0 retries in both cases, so one
        // timeout fails the request.
        if(postBody==null){
            setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        } else {
            setRetryPolicy(new DefaultRetryPolicy(13000, 0, 1.0f));
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse){
        Response<T> response=null;
        try{
            // The charset comes from the response headers, so the bytes decode as the server
            // declared.
            String jsonString=new String(networkResponse.data, HttpHeaderParser.parseCharset((networkResponse.headers)));
            T body=gson.fromJson(jsonString, typeToken.getType());
            response=Response.success(body, HttpHeaderParser.parseCacheHeaders(networkResponse));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void deliverResponse(T t){
        if (listener!=null){
            listener.onResponse(t);
        }
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError{
        return params;
    }
}
