package com.galrabex.api.service;

import com.android.volley.Request;
import com.galrabex.BakarApplication;
import com.galrabex.core.BaseRequest;
import com.galrabex.core.ResponseListener;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Sends form POSTs through the application's Volley queue. The reply is parsed with the given
 * TypeToken; registerForPushNotification hands a token of another type than its listener's.
 */
public class BaseService {

    @SuppressWarnings("unchecked")
    protected <T> void executePostRequest(String url, Map<String, String> params, String postBody,
            TypeToken<?> typeToken, ResponseListener<T> listener) {
        BaseRequest<T> request = new BaseRequest<T>(Request.Method.POST, url, params, postBody,
                (TypeToken<T>) typeToken, listener);
        BakarApplication.getInstance().getRequestQueue().add(request);
    }
}
