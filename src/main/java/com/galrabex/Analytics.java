/*
 * Sends Google Analytics screen views and user events. trackScreen reuses one static tracker that
 * getTracker creates on first use from the R.xml.analytics configuration and the application
 * instance. ScreenTracking and both EventTracking overloads instead build a new tracker on each
 * call from a tracking id string and tag it with the caller's user id. Events always go out under
 * category "Users", and the five-argument overload also carries the campus name as custom
 * dimension 1.
 */
package com.galrabex;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    private static Tracker mTracker;

    public static void trackScreen(String screenName) {

        Tracker t = getTracker();

        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static Tracker getTracker() {

        // Created once, then reused by every later trackScreen call.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(BakarApplication.getInstance()).newTracker(R.xml.analytics);
        }
        return mTracker;
    }
    public static void ScreenTracking(String screenName, String Uid, Context context){

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName(screenName);
        tracker.set("&uid",Uid);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        analytics.reportActivityStart((Activity) context);

    }
    public static void EventTracking(String ScreenName,String Uid, String Action,Context context) {
        // Get tracker.
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
        // The "&uid" field applies to each later hit sent from this tracker.
        tracker.set("&uid",Uid);
        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Users")
                .setAction(Action)
                .build());
    }
    public static void EventTracking(String ScreenName,String Uid, String Action,Context context,String CampusName) {
        // Get tracker.
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
        tracker.set("&uid",Uid);
        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(1,CampusName)
                .setCategory("Users")
                .setAction(Action)
                .build());
    }
}
