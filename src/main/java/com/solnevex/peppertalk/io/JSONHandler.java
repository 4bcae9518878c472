package com.solnevex.peppertalk.io;

import android.content.Context;

import com.solnevex.peppertalk.events.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Turns one JSON record into content provider operations on the local store.
 */
abstract class JSONHandler {
    protected final Context mContext;
    protected final Gson mGson = GsonProvider.getGson();

    JSONHandler(Context context) {
        mContext = context;
    }

    abstract void process(JsonElement element);

    abstract void makeContentProviderOperations(ContentOperationsBatchWithCallbacks batch);
}
