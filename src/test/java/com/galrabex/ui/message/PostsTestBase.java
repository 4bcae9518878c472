package com.galrabex.ui.message;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.galrabex.BakarApplication;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.MessageDetailResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.bean.MessageDetail;
import com.galrabex.utils.LocalStoreUtil;

import java.io.FileOutputStream;
import java.time.Duration;

/** Base of the post screens' tests: users and posts made through BakarService, the app's session, waiting. */
public abstract class PostsTestBase extends ServiceTestBase {

    /** Makes the campus user the app's signed-in user. */
    protected static Campus session(Campus campus, String nickname) {
        BakarApplication app = BakarApplication.getInstance();
        LocalStoreUtil.saveCampus(campus, app);
        LocalStoreUtil.saveNickname(nickname, app);
        return campus;
    }

    protected String post(Campus author, String nickname, String text, int isPublic) {
        PublishMessageResponse reply = ServiceTestBase.<PublishMessageResponse>await(l -> service.postBakar(author, nickname, text, "", "jpeg", isPublic, 0, "", l));
        return reply.getBakar_id();
    }

    /** The post as the server shows it to the given user. */
    protected MessageDetail detail(String bakarId, Campus viewer) {
        MessageDetailResponse reply = ServiceTestBase.<MessageDetailResponse>await(l -> service.fetchMessageDetail(new Message(bakarId, viewer.getUser_id(), 0), viewer.getUser_id(), "", l));
        return reply.getInfo() == null || reply.getInfo().isEmpty() ? null : reply.getInfo().get(0);
    }

    /** Saves a window (an activity's or a dialog's) as a PNG under the directory the "posts.shots" property names, if any. */
    protected static void shot(Window window, String name) throws Exception {
        String dir = System.getProperty("posts.shots");
        if (dir == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
