package com.galrabex;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;

public class BakarApplication extends Application {
    private static BakarApplication instance;
    private RequestQueue requestQueue;

    public static BakarApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * The one Volley queue every server call goes through.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
