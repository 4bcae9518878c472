/*
 * Checks the post calls of BakarService against the campus server: publishing to one campus or to
 * all, images, votes, comments, paging, edits and deletes, reports with the ban that follows them,
 * and the points the New list folds in. Each test creates its own users through newUser and its
 * own text through unique, because the server and its posts outlive each test. Most checks read a
 * post back through the New, Hot, My or All lists, or through detail, as a reader other than its
 * author.
 */
package com.galrabex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.galrabex.api.dto.FlagResponse;
import com.galrabex.api.dto.MessageDetailResponse;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.UpdateMessageResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Comment;
import com.galrabex.bean.Message;
import com.galrabex.bean.MessageDetail;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends ServiceTestBase {

    /**
     * Publishes a text post with no image; isPublic 1 together with a target campus sends it
     * beyond the author's campus. The server's message becomes the failure text if the reply is
     * not a success, and the returned Message carries only the id, author and isPublic needed for
     * later calls.
     */
    private Message post(Campus campus, String text, int isPublic, int target) {
        PublishMessageResponse reply = ServiceTestBase.<PublishMessageResponse>await(l -> service.postBakar(campus, "nick", text, null, "jpeg", isPublic, target, "", l));
        assertEquals(reply.getMessage(), Status.success, reply.getStatus());
        return new Message(reply.getBakar_id(), campus.getUser_id(), isPublic);
    }

    private static List<String> texts(MessageResponse reply) {
        List<String> texts = new ArrayList<>();
        for (Message m : reply.getMessages()) texts.add(m.getBakar());
        return texts;
    }

    private MessageDetail detail(Message message, Campus reader) {
        MessageDetailResponse reply = ServiceTestBase.<MessageDetailResponse>await(l -> service.fetchMessageDetail(message, reader.getUser_id(), "", l));
        // Returns null instead of failing when the server refuses the detail, which is how tests
        // detect deleted or taken-down posts.
        return reply.getStatus() == Status.success ? reply.getInfo().get(0) : null;
    }

    @Test
    public void postShowsInTheCampusLists() {
        Campus author = newUser("2"), reader = newUser("2"), elsewhere = newUser("1");
        String text = unique("first bakar ");
        post(author, text, 0, 0);

        // A reader on the author's campus finds the post in both the New and Hot lists.
        assertTrue(texts(ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(reader, 0, 0, "", l))).contains(text));
        assertTrue(texts(ServiceTestBase.<MessageResponse>await(l -> service.fetchHotMessages(reader, 0, "", l))).contains(text));
        // The author's own list is newest first, so the just-published post is its first entry.
        assertEquals(text, texts(ServiceTestBase.<MessageResponse>await(l -> service.fetchMyMessages(author, 0, "", l))).get(0));
        // A user on campus 1 never sees a campus-2 post in their New list.
        assertFalse(texts(ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(elsewhere, 0, 0, "", l))).contains(text));
    }

    @Test
    public void postToAllCampusesReachesTheAllListAndItsTarget() {
        Campus author = newUser("2"), target = newUser("4");
        String text = unique("to hillcrest ");
        post(author, text, 1, 4);

        // A campus-0 user reads the All list, where the new cross-campus post comes first and
        // names its source campus (2) and target campus (4).
        Message shown = ServiceTestBase.<MessageResponse>await(l -> service.fetchAllMessages(newUser("0"), l, 0)).getMessages().get(0);
        assertEquals(text, shown.getBakar());
        assertEquals("Riverside Institute of Technology", shown.getCampus_from());
        assertEquals("Hillcrest University", shown.getCampus_to());
        assertTrue(texts(ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(target, 0, 0, "", l))).contains(text));
    }

    @Test
    public void imagePostServesItsPicture() throws Exception {
        Campus author = newUser("3");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5};
        // The picture travels as unwrapped Base64 in the image argument, with an empty text.
        PublishMessageResponse reply = ServiceTestBase.<PublishMessageResponse>await(l -> service.postBakar(author, "", "",
                Base64.encodeToString(picture, Base64.NO_WRAP), "jpeg", 0, 0, "", l));
        String url = detail(new Message(reply.getBakar_id(), author.getUser_id(), 0), author).getImage_url();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads the served image byte by byte until end of stream, so the assertion compares the
        // exact bytes stored with those uploaded.
        try (InputStream in = new URL(url).openStream()) {
            for (int b; (b = in.read()) >= 0; ) got.write(b);
        }
        assertArrayEquals(picture, got.toByteArray());
    }

    @Test
    public void eachUserVotesOnce() {
        Campus author = newUser("2"), voter = newUser("2"), other = newUser("2");
        Message message = post(author, unique("vote on me "), 0, 0);
        // Two upvotes from one voter count once: votes is 1, and upvote is the reader's own flag.
        for (int i = 0; i < 2; i++) ServiceTestBase.<VoteResponse>await(l -> service.upvoteMessage(voter.getUser_id(), message, l));
        MessageDetail seen = detail(message, voter);
        assertEquals(1, seen.getVotes());
        assertEquals(1, seen.getUpvote());

        ServiceTestBase.<VoteResponse>await(l -> service.downvoteMessage(other.getUser_id(), message, l));
        // Trace: the score starts at 1, other's downvote makes it 0, and the voter switching from
        // up to down removes the +1 and adds a -1, ending at -2.
        ServiceTestBase.<VoteResponse>await(l -> service.downvoteMessage(voter.getUser_id(), message, l));
        seen = detail(message, voter);
        assertEquals(-2, seen.getVotes());
        assertEquals(0, seen.getUpvote());
        assertEquals(1, seen.getDownvote());
    }

    @Test
    public void commentShowsInTheDetail() {
        Campus author = newUser("2"), commenter = newUser("1");
        Message message = post(author, unique("comment on me "), 0, 0);
        // The named comment comes from a campus-1 user, so its comment_campus shows that campus,
        // not the post's campus.
        ServiceTestBase.<PublishMessageResponse>await(l -> service.postComment(commenter, message, "critic", "well said", "", l));
        // Anonymous: no nickname.
        PublishMessageResponse anonymous = ServiceTestBase.<PublishMessageResponse>await(l -> service.postComment(commenter, message, null, "me too", "", l));
        assertEquals(Status.success, anonymous.getStatus());

        MessageDetail seen = detail(message, author);
        // Comments come back in posting order, and the anonymous one, posted with a null nickname,
        // reads back as an empty string.
        assertEquals(2, seen.getTotalComments());
        Comment first = seen.getComments().get(0);
        assertEquals("well said", first.getComment());
        assertEquals("critic", first.getComment_nickname());
        assertEquals("Northfield University", first.getComment_campus());
        assertEquals("", seen.getComments().get(1).getComment_nickname());
    }

    @Test
    public void pagesWalkEveryPostOnce() {
        Campus author = newUser("5");
        // Posts 0 to 24 are published in order, so the newest, post 24, heads the first page.
        for (int i = 0; i < 25; i++) post(author, "post " + i, 0, 0);
        List<String> seen = new ArrayList<>();
        int lastSeen = 0;
        for (int page = 0; page < 3; page++) {
            // The cursor is copied into an effectively final local because the lambda cannot
            // capture lastSeen, which changes on each page.
            int from = lastSeen;
            MessageResponse reply = ServiceTestBase.<MessageResponse>await(l -> service.fetchMyMessages(author, from, "", l));
            seen.addAll(texts(reply));
            // Each page returns the last_seen cursor that the next request starts from.
            lastSeen = reply.getLast_seen();
        }
        // Exactly 25 entries over three pages means no post repeats, and pages past the end add
        // nothing.
        assertEquals(25, seen.size());
        assertEquals("post 24", seen.get(0));
        assertEquals("post 0", seen.get(24));
    }

    @Test
    public void onlyTheAuthorEditsAndDeletes() {
        Campus author = newUser("2"), other = newUser("2");
        Message message = post(author, unique("mine "), 0, 0);
        // Another user's delete is refused, so the post is still there for the edit below.
        UpdateMessageResponse refused = ServiceTestBase.<UpdateMessageResponse>await(l -> service.deleteBakar(message.getBakar_id(), other.getUser_id(), "", l));
        assertEquals(Status.fail, refused.getStatus());

        ServiceTestBase.<UpdateMessageResponse>await(l -> service.editBakar("edited", message.getBakar_id(), author.getUser_id(), "", l));
        assertEquals("edited", detail(message, other).getBakar());
        UpdateMessageResponse deleted = ServiceTestBase.<UpdateMessageResponse>await(l -> service.deleteBakar(message.getBakar_id(), author.getUser_id(), "", l));
        assertEquals(Status.success, deleted.getStatus());
        // Once the author deletes the post, detail returns null even for another reader.
        assertEquals(null, detail(message, other));
    }

    @Test
    public void threeReportsTakeAPostDownAndBanItsAuthor() {
        Context context = RuntimeEnvironment.getApplication();
        Campus author = newUser("6");
        Message message = post(author, unique("offensive "), 0, 0);
        // Three different campus-6 users each report the post once.
        for (int i = 0; i < 3; i++) {
            Campus reporter = newUser("6");
            FlagResponse reply = ServiceTestBase.<FlagResponse>await(l -> service.postFlag(reporter.getUser_id(), message.getBakar_id(), "offensive_bakar", 0, "", l));
            assertEquals("Thanks for reporting. We will look into it", reply.getInfo());
            // The first reporter reports again, is told so, and the post stays visible, so a
            // repeat report does not count toward the three.
            if (i == 0) {
                reply = ServiceTestBase.<FlagResponse>await(l -> service.postFlag(reporter.getUser_id(), message.getBakar_id(), "offensive_bakar", 0, "", l));
                assertEquals("You have already reported this", reply.getInfo());
                assertTrue(detail(message, author) != null);
            }
        }
        assertEquals(null, detail(message, author));

        MessageResponse feed = ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(author, 0, 0, "", l));
        // The author's next feed carries the ban; setSharedPrefsBanDetails stores it locally and
        // sets showScreen.
        feed.setSharedPrefsBanDetails(context);
        assertEquals(1, LocalStoreUtil.getisbanned(context));
        assertEquals(1, feed.showScreen);
        // A banned author's new post is refused.
        PublishMessageResponse refused = ServiceTestBase.<PublishMessageResponse>await(l -> service.postBakar(author, "", "again", null, "jpeg", 0, 0, "", l));
        assertEquals(Status.fail, refused.getStatus());
    }

    @Test
    public void pointsEarnedLocallyAreAddedAndLevelled() {
        Context context = RuntimeEnvironment.getApplication();
        Campus user = newUser("1");
        // A 7-point delta earned locally is sent with the New list request; applying the reply
        // stores the total of 7 and resets the delta to 0.
        LocalStoreUtil.savemypointsdelta(7, context);
        MessageResponse reply = ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(user, 0, LocalStoreUtil.getmypointsdelta(context), "", l));
        reply.setSharedPrefsUserPoints(context);
        assertEquals(7, LocalStoreUtil.getmypoints(context));
        assertEquals(0, LocalStoreUtil.getmypointsdelta(context));
        assertEquals(1, reply.getPoints_category());

        // Another 493 points bring the total to 500, which moves the user up to points category 2.
        reply = ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(user, 0, 493, "", l));
        assertEquals(500, reply.getMypoints());
        assertEquals(2, reply.getPoints_category());
        // Only the New list takes the delta; the others leave the local points alone.
        assertEquals(0, ServiceTestBase.<MessageResponse>await(l -> service.fetchHotMessages(user, 0, "", l)).getPoints_category());
    }
}
