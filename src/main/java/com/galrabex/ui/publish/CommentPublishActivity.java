/*
 * Publishes a comment on a message passed in under the "MESSAGE" extra, using the shared compose
 * screen. postMessage sends the comment through BakarService with this activity as the response
 * listener and ignores the public flag and target campus. On success, the result intent carries a
 * Comment built from the campus user id, nickname and text under "COMMENT_TAG".
 */
package com.galrabex.ui.publish;

import android.content.Intent;
import android.os.Bundle;

import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Comment;
import com.galrabex.bean.Message;
import com.galrabex.utils.StringUtils;

public class CommentPublishActivity extends AbstractPublishActivity {

    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.ScreenTracking("com.galrabex.ui.publish.CommentPublishActivity",getSessionCampus().getUser_id(),this);

        // Read after super.onCreate, so it is set before the user can press send. If the extra is
        // missing, null is posted as the message.
        mMessage = (Message) getIntent().getSerializableExtra("MESSAGE");

        setActivityTitle(R.string.publish_comment_title);
    }

    @Override
    protected String getHint() {
        return StringUtils.getString(R.string.comment_hint);
    }

    @Override
    protected void postMessage(final Campus campus,
                               final String nickName, final String message, int is_public, int target_campus) {
        Analytics.EventTracking("com.galrabex.ui.publish.CommentPublishActivity",getSessionCampus().getUser_id(),"Publish Comment",this);
        BakarService bakarService = new BakarService();
        // Passing this routes the reply to the inherited onResponse and onErrorResponse.
        bakarService.postComment(campus, mMessage, nickName, message, getAccess(),this);
    }

    @Override
    protected void addDataToFinishingIntent(Intent intent, PublishMessageResponse response, Campus campus,
                                            String nickname, String message) {
        // The nickname is null when posting anonymously. The last two Comment arguments are left
        // null.
        intent.putExtra("COMMENT_TAG", new Comment(campus.getUser_id(), nickname, message, null, null));
    }
}
