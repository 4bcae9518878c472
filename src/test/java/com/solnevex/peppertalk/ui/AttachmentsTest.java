/*
 * Drives the chat screen's attach menu under Robolectric: each test taps a menu item, hands the
 * picker screen's result back to the activity, then checks the frame the peer bob receives and
 * what the chat shows. setUp resets TalkHost and Picasso, registers MediaScanner as the MediaStore
 * provider, signs in a user named with System.nanoTime() and starts a chat with that user's "-bob"
 * peer, then builds the ChatActivity from the intent the library started. The helpers run in
 * order: attach sends, sent reads bob's side, and bubble finds the resulting row on screen.
 */
package com.solnevex.peppertalk.ui;

import static com.solnevex.peppertalk.ui.ChatScreenTest.shown;
import static com.solnevex.peppertalk.ui.ChatScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonObject;
import com.solnevex.peppertalk.ChatPeer;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.TalkHost;
import com.solnevex.peppertalk.ui.views.ImageViewDialog;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Native graphics mode gives Bitmap real pixels and real JPEG compression, which the image test
 * writes to disk before attaching.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = ShadowObserverTree.class)
public class AttachmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChatActivity chat;
    private ChatPeer bob;


    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
        // a new process: Picasso's threads from an earlier test's process are gone
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Provider calls the app makes to the MediaStore authority land in MediaScanner, which
        // answers with a file URI.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The nanoTime suffix gives each test its own user and peer ids.
        String me = "fay" + System.nanoTime();
        TalkHost.signIn(me).chatWithParticipant(me + "-bob").start();
        bob = ChatPeer.connect(me + "-bob");
        chat = started(ChatActivity.class);
    }

    /** Picks the attach menu item and answers the screen it starts with the result. */
    private void attach(int item, Intent result) {
        chat.mChatPepperFragment.mPopShareMenu.getMenu().performIdentifierAction(item, 0);
        // The started intent carries its request code, which receiveResult matches so that
        // onActivityResult gets RESULT_OK with this result intent.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
        // Dropping the queued intents means a later getNextStartedActivity sees only what the chat
        // starts after the attachment.
        shadowOf(app).clearNextStartedActivities();
    }

    private JsonObject sent(String key) {
        // Waits for bob's first frame whose data object has the key and returns element 0 of that
        // array, e.g. {"data":{"locations":[{"name":"Cafe"}]}} gives {"name":"Cafe"}; an empty
        // array makes get(0) throw IndexOutOfBoundsException.
        return bob.await(f -> f.has("data") && f.get("data").isJsonObject() && f.getAsJsonObject("data").has(key))
                .getAsJsonObject("data").getAsJsonArray(key).get(0).getAsJsonObject();
    }

    private View bubble(int id) {
        RecyclerView list = chat.findViewById(R.id.pt_recycle_chats);
        // Searches from the last child back, so the last attached row holding the id wins; rows
        // not attached to the RecyclerView are never seen, and null means none matched.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void anImageIsUploadedSentShownAndSaved() throws Exception {
        // A 64x48 red JPEG in the cache dir plays the picked image.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        attach(R.id.pt_share_image, new Intent().setData(Uri.fromFile(picked)));
        String url = sent("images").get("img_src").getAsString();
        // The URL must begin with the base URL given as a system property; the URL itself is the
        // failure message.
        assertTrue(url, url.startsWith(System.getProperty("com.solnevex.peppertalk.url")));

        TalkHost.until(() -> bubble(R.id.pt_imageView) != null);
        bubble(R.id.pt_imageView).performClick();
        TalkHost.until(() -> chat.getSupportFragmentManager().findFragmentByTag("image") != null);
        ImageViewDialog dialog = (ImageViewDialog) chat.getSupportFragmentManager().findFragmentByTag("image");
        View save = dialog.getView().findViewById(R.id.pt_imageButton_save);
        // Picasso batches its results on a delayed message: let the device's clock run.
        TalkHost.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each poll moves the main looper's clock 100 ms before checking the save button.
            return save.isEnabled();
        });
        save.performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The saved file's path is taken from the first '/' of the toast text onward and must be
        // non-empty; a toast without '/' makes substring(-1) throw.
        assertTrue(toast, new File(toast.substring(toast.indexOf('/'))).length() > 0);
    }

    @Test
    public void aLocationIsSentAndOpensInMaps() {
        attach(R.id.pt_share_location, new Intent().putExtra(PlacePicker.EXTRA_PLACE_NAME, "Cafe")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 12.5).putExtra(PlacePicker.EXTRA_LONGITUDE, 77.25));
        JsonObject location = sent("locations");
        assertEquals("Cafe", location.get("name").getAsString());
        assertEquals(12.5, location.get("lat").getAsDouble(), 0);

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registering an activity with a DEFAULT geo VIEW filter gives the location bubble's
        // intent somewhere to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        TalkHost.until(() -> shown(chat).contains("Cafe"));
        bubble(R.id.pt_layout_message).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Coordinates are printed with six decimals, 12.5 as 12.500000 and 77.25 as 77.250000,
        // followed by the place name as q.
        assertEquals("geo:12.500000,77.250000?q=Cafe", opened.getData().toString());
    }
}
