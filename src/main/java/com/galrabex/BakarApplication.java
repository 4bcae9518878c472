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
    }

    /**
     * The one Volley queue every server call goes through, started on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Signs the dating user in to the chat server under this app's chat client.
     */
    public void initPepperTalk(String datingUserId) {
        com.solnevex.peppertalk.PepperTalk.getInstance(this).init("galrabex", "galrabex-secret", datingUserId).connect();
    }
}
