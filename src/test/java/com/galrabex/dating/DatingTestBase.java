package com.galrabex.dating;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galrabex.BakarApplication;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.MatchActionResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.utils.LocalStoreUtil;
import com.solnevex.peppertalk.TalkHost;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the dating screens' tests: campus users and dating profiles made through BakarService, the app's session, waiting. */
public abstract class DatingTestBase extends ServiceTestBase {

    /** Dating profiles made by the test; logged out after it, so that no other test sees their cards. */
    protected final List<String> made = new ArrayList<>();

    @Before
    public void freshChat() throws Exception {
        TalkHost.reset();
        TalkHost.talk();
    }

    @After
    public void logOutProfiles() {
        for (String id : made) {
            ServiceTestBase.<VoteResponse>await(l -> service.postLogoutDatingUser(id, "", l));
        }
    }

    /** A new campus user with a dating profile on the server. */
    protected DatingUserProfile profile(String name, String gender, String preference) {
        Campus campus = newUser("1");
        DatingUserProfileResponse reply = ServiceTestBase.<DatingUserProfileResponse>await(l -> service.postDatingProfile(campus.getUser_id(),
                unique("fb"), name, gender, "21", "", "1", "1", preference, "About " + name, "", l));
        made.add(campus.getUser_id());
        return reply.getInfo().get(0);
    }

    protected void rate(DatingUserProfile from, DatingUserProfile to, int stars) {
        ServiceTestBase.<MatchActionResponse>await(l -> service.postMatchAction(from.getUser_id(), to.getUser_id(), String.valueOf(stars), "", l));
    }

    /** Makes the campus user of the profile the app's signed-in user, with the profile stored unless it is null. */
    protected static void session(String userId, DatingUserProfile stored) {
        BakarApplication app = BakarApplication.getInstance();
        Campus campus = new Campus();
        campus.setUser_id(userId);
        campus.setCampus_id("1");
        campus.setName("Northfield University");
        LocalStoreUtil.saveCampus(campus, app);
        if (stored != null) {
            LocalStoreUtil.saveUserDatingProfile(stored, app);
        }
    }

    /** Starts the activity of the intent that the given activity started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + type.getSimpleName() + ": " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (10 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Saves the activity's window as a PNG under the directory the "dating.shots" property names, if any. */
    protected static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    protected static void shot(View root, String name) throws Exception {
        String dir = System.getProperty("dating.shots");
        if (dir == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
