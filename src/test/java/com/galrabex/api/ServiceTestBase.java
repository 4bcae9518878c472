/*
 * Gives the data-layer tests a real BakarService talking to the campus server started in this JVM,
 * plus helpers that turn its asynchronous listeners into blocking calls. await and until drive
 * Robolectric's main looper, where replies are delivered, while polling with a 10-second limit.
 * answered swaps the app's request queue for one that returns a fixed body for every request.
 * newUser and unique give each test fresh users and text on a server shared by every test.
 */
package com.galrabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.galrabex.BakarApplication;
import com.galrabex.TestServers;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Base of the data-layer tests: BakarService against the campus server started in this JVM. */
public abstract class ServiceTestBase {
    static {
        // Runs once, when the class loads and before any test instance creates service, so the
        // servers are up and their URL properties are set first.
        TestServers.start();
    }

    protected final BakarService service = new BakarService();

    @After
    public void stopQueue() {
        // Stops the app's request queue after each test.
        BakarApplication.getInstance().getRequestQueue().stop();
    }

    /** Sends one request and runs the main looper until its reply (or error) is delivered. */
    public static <T> T await(Consumer<ResponseListener<T>> request) {
        // box[1] is the completion signal, either "done" or the VolleyError, kept apart from
        // box[0] so that a null response still ends the wait.
        final Object[] box = new Object[2];
        request.accept(new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                box[0] = response;
                box[1] = "done";
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                box[1] = error;
            }
        });
        until("reply", () -> box[1] != null);
        // When an error arrived, its text is compared with "done", so the assertion message shows
        // the error instead of an opaque failure.
        assertEquals("reply", "done", box[1] instanceof VolleyError ? box[1].toString() : box[1]);
        @SuppressWarnings("unchecked") T response = (T) box[0];
        return response;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time; between checks, the main looper runs its due
        // tasks and the thread sleeps 5 ms so network threads can post replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is evaluated once more after the loop, so a timeout fails with the given
        // label and a late success still passes.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the action with the app's requests answered by the given body (an empty one reaches their listeners as no response). */
    public static void answered(String body, Runnable action) {
        BakarApplication app = BakarApplication.getInstance();
        // The canned queue's network answers every request with the same body, read with the
        // platform charset, and the finished counter shows when at least one request has been
        // handled.
        RequestQueue network = app.getRequestQueue(), canned = new RequestQueue(new NoCache(), request -> new NetworkResponse(body.getBytes()));
        int[] finished = {0};
        canned.addRequestFinishedListener(request -> finished[0]++);
        canned.start();
        // The app's private requestQueue field is replaced by reflection, so app code that takes
        // the queue from the application sends to the canned one while action runs.
        ReflectionHelpers.setField(app, "requestQueue", canned);
        try {
            action.run();
            until("reply handled", () -> finished[0] > 0);
        } finally {
            // The original queue is restored and the canned one stopped even when the action or
            // the wait fails.
            ReflectionHelpers.setField(app, "requestQueue", network);
            canned.stop();
        }
    }

    protected static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** A new device signed in on a campus through the campus list (postConfirmCampus). */
    protected Campus newUser(String campusId) {
        // A random device id makes each call a new user, and its location is fixed at 0, 0.
        String device = UUID.randomUUID().toString();
        CampusResponse reply = ServiceTestBase.<CampusResponse>await(l -> service.postConfirmCampus(device, "android", campusId, at(0, 0), l));
        Campus campus = reply.getInfo().get(0);
        assertTrue(campus.isValid());
        assertEquals(Status.success, campus.getStatus());
        return campus;
    }

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }
}
