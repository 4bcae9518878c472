/*
 * Drives the message publishing screen end to end under Robolectric against the test servers of
 * PostsTestBase. Each test opens the form, feeds it pictures through faked camera, gallery or
 * share intents, fills in the text and presses send. It then reads the stored post back from the
 * server with detail or fetchMyMessages. Pictures are real JPEG files written by jpeg. compressed
 * waits for the background compression by polling the cache directory and then drains the main
 * looper. Each test reassigns the activity field, and the view and compressed helpers read it, so
 * those helpers only work after the activity has been built.
 */
package com.galrabex.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galrabex.BakarApplication;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.TestServers;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.bean.MessageDetail;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.message.PostsTestBase;
import com.galrabex.utils.LocalStoreUtil;
import com.solnevex.peppertalk.ui.MediaScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagePublishTest extends PostsTestBase {

    /**
     * Set by each test when it builds the screen; view and compressed read it.
     */
    private MessagePublishActivity activity;


    /**
     * Writes a single-color JPEG of the given size at file, creating missing parent directories
     * first, so the screen can decode it through a file Uri. It returns the same file so a call
     * can be used inline.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // eraseColor fills every pixel so the encoded image has content; no test checks the
            // color itself.
            bitmap.eraseColor(0xFF3F7FBF);
            // Quality 90 changes only the encoding, not the pixel size, which the aspect-ratio
            // check in the first test relies on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Joins the title and content of every dialog shown so far as "title|content" lines. Each
     * dialog is cast to MaterialDialog, so a dialog of another class throws ClassCastException. A
     * dialog with an empty title gives a line that starts with "|", which the low points test
     * matches.
     */
    private String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            MaterialDialog shown = (MaterialDialog) dialog;
            text.append(shown.getTitleView().getText()).append('|').append(shown.getContentView().getText()).append('\n');
        }
        return text.toString();
    }

    /** Waits for ImageCompression to write its file and hand it back. */
    private void compressed() throws Exception {
        // The upload_ file appearing does not mean its result has reached the screen yet. The
        // short sleep leaves time for that, and idle then runs whatever was posted to the main
        // looper.
        until("picture compressed", () -> activity.getCacheDir().list((dir, name) -> name.startsWith("upload_")).length > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the id up on the current activity; this returns null for an id that is not in its
     * layout.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void postsACompressedPictureToAnotherCampusUnderTheNickname() throws Exception {
        // The returned Campus is later passed to detail, to read the post back as this user.
        Campus carol = session(newUser("6"), "carol");
        // Registers MediaScanner as the provider for the MediaStore authority before the screen is
        // built, so MediaStore calls made by the screen reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MessagePublishActivity.class, IntentHelper.getIntentForPublishingMessage(BakarApplication.getInstance())).setup().get();
        // dialogText joins every dialog shown, so this equality also proves the rules dialog is
        // the only one shown on open. The other tests avoid it by calling setFirstRunMesage first.
        assertEquals("BAKAR Rules|1. Don't bully\n\n2. Don't spam\n\nViolators will be banned!\n\nKeep Bakar clean & fun \n", dialogText());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(2, menu.size());
        assertTrue(menu.findItem(R.id.upload).isVisible() && menu.findItem(R.id.send).isVisible());
        assertEquals("What's happening at Westwood Arts College?", ((EditText) view(R.id.counter_edit_text)).getHint().toString());

        // A photo from the camera, then removed.
        shadowOf(activity).clickMenuItem(R.id.upload);
        view(R.id.camera).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later gallery
        // lookup sees only the gallery intent.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera. It writes an 800 by 600 JPEG at the path of the EXTRA_OUTPUT
        // Uri the screen supplied. It then returns RESULT_OK with an empty intent, because the
        // picture is found through that Uri and not through the result data.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, view(R.id.image_preview).getVisibility());
        compressed();
        view(R.id.cancel_image).performClick();
        assertEquals(View.GONE, view(R.id.image_preview).getVisibility());

        // A bigger one from the gallery.
        shadowOf(activity).clickMenuItem(R.id.upload);
        view(R.id.gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // At 3000 by 2000 this picture is wider than the 1280 limit checked at the end, so it must
        // be scaled down. The gallery result carries its file Uri as the intent data.
        File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/big.jpg"), 3000, 2000);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, view(R.id.image_preview).getVisibility());
        compressed();

        // Under the nickname, to all campuses, addressed to Lakeview.
        view(R.id.button_nickname).performClick();
        ((Spinner) view(R.id.is_public)).setSelection(1);
        until("campus field shown", () -> view(R.id.auto_campus_name).getVisibility() == View.VISIBLE);
        ((AutoCompleteTextView) view(R.id.auto_campus_name)).setText("Lakeview College");
        // The info button adds an InfoFragment; idle runs the pending fragment transaction before
        // the check.
        view(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InfoFragment));
        ((EditText) view(R.id.counter_edit_text)).setText("Sunset by the lake");
        shot(activity.getWindow(), "publish-form");
        shadowOf(activity).clickMenuItem(R.id.send);
        // The screen finishes itself once the server accepts the post.
        until("posted", () -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The posted Message comes back in the result intent under "MESSAGE"; its id is used to
        // fetch the stored copy.
        Message result = (Message) shadowOf(activity).getResultIntent().getSerializableExtra("MESSAGE");
        MessageDetail stored = detail(result.getBakar_id(), carol);
        assertEquals("Sunset by the lake", stored.getBakar());
        assertEquals("carol", stored.getNick_name());
        assertEquals(1, stored.getIsPublic());
        assertEquals("Lakeview College", stored.getCampus_to());
        try (InputStream in = new URL(stored.getImage_url()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The width must be at most 1280 and width*2 must equal height*3. A 1200 by 800 upload
            // passes (2400 = 2400). The removed 800 by 600 camera picture would fail (1600 vs
            // 1800), so this check also shows that the gallery picture was the one sent.
            assertTrue(uploaded.getWidth() <= 1280 && uploaded.getWidth() * 2 == uploaded.getHeight() * 3);
        }
    }

    @Test
    public void aPictureRemovedWhileItIsCompressedIsNotPosted() throws Exception {
        Campus fay = session(newUser("6"), "fay");
        // Marks the first-run message as seen before the screen is built, so the rules dialog of
        // the first test does not appear.
        LocalStoreUtil.setFirstRunMesage(1, BakarApplication.getInstance());
        activity = Robolectric.buildActivity(MessagePublishActivity.class, IntentHelper.getIntentForPublishingMessage(BakarApplication.getInstance())).setup().get();
        shadowOf(activity).clickMenuItem(R.id.upload);
        view(R.id.gallery).performClick();
        File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/removed.jpg"), 3000, 2000);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picture is removed right after its result arrives, before compression ends.
        // compressed then waits for that late result to be handed back before send is pressed.
        view(R.id.cancel_image).performClick();
        compressed();
        ((EditText) view(R.id.counter_edit_text)).setText("Words only");
        shadowOf(activity).clickMenuItem(R.id.send);
        until("posted", () -> activity.isFinishing());
        Message result = (Message) shadowOf(activity).getResultIntent().getSerializableExtra("MESSAGE");
        // No image_url shows that the late compression result did not bring the removed picture
        // back.
        assertNull(detail(result.getBakar_id(), fay).getImage_url());
    }

    @Test
    public void sharedImageOpensTheFormAfterTheLowPointsReminder() throws Exception {
        Campus dan = session(newUser("2"), "dan");
        // Five points is below the 10 named in the reminder's text, so the reminder shows when the
        // screen opens.
        LocalStoreUtil.savemypoints(5, BakarApplication.getInstance());
        LocalStoreUtil.setFirstRunMesage(1, BakarApplication.getInstance());
        File shared = jpeg(new File(Environment.getExternalStorageDirectory(), "Download/shared.jpg"), 640, 480);
        // An ACTION_SEND share with an image type and an EXTRA_STREAM file Uri, addressed
        // explicitly to the publish screen.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(BakarApplication.getInstance(), MessagePublishActivity.class);
        activity = Robolectric.buildActivity(MessagePublishActivity.class, send).setup().get();
        // The reminder has an empty title, so its dialogText line starts with "|". The full text
        // is passed as the failure message.
        assertTrue(dialogText(), dialogText().startsWith("|You're seeing this because you have less than 10bp"));
        assertEquals(View.VISIBLE, view(R.id.image_preview).getVisibility());
        compressed();
        ((EditText) view(R.id.counter_edit_text)).setText("Look at this");
        shadowOf(activity).clickMenuItem(R.id.send);
        until("posted", () -> activity.isFinishing());

        // After a shared post, the screen starts the dashboard.
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        // No result intent is read here. Instead, the first message on the first page of the
        // user's own messages is taken to be the one just posted.
        Message mine = ServiceTestBase.<MessageResponse>await(l -> service.fetchMyMessages(dan, 0, "", l)).getMessages().get(0);
        MessageDetail stored = detail(mine.getBakar_id(), dan);
        assertEquals("Look at this", stored.getBakar());
        // Without a nickname chosen, the post is stored with an empty nick name; without a spinner
        // choice, isPublic is 0.
        assertEquals("", stored.getNick_name());
        assertEquals(0, stored.getIsPublic());
        assertNotNull(stored.getImage_url());
    }

    @Test
    public void refusedPostKeepsTheFormWithTheServersWord() {
        Campus banned = session(newUser("3"), "eve");
        // Bans the user on the campus test server for 24 hours before the form opens, so the post
        // is refused.
        TestServers.campus().ban(banned.getUser_id(), 24);
        LocalStoreUtil.setFirstRunMesage(1, BakarApplication.getInstance());
        activity = Robolectric.buildActivity(MessagePublishActivity.class, IntentHelper.getIntentForPublishingMessage(BakarApplication.getInstance())).setup().get();
        ((EditText) view(R.id.counter_edit_text)).setText("Anyone up for chess?");
        shadowOf(activity).clickMenuItem(R.id.send);
        // The refusal shows the server's message as a toast. The form must stay open, with its
        // content visible and send enabled again.
        until("refused", () -> "You are banned for 24 hours".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.content_layout).getVisibility());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.send).isEnabled());

        // A reply with an empty body reaches the screen as no response: the form comes back.
        ServiceTestBase.answered("", () -> shadowOf(activity).clickMenuItem(R.id.send));
        assertEquals(View.VISIBLE, view(R.id.content_layout).getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.send).isEnabled());
    }
}
