/*
 * Covers user operations after sign-in: renaming oneself, looking up another user, blocking and
 * unblocking, and muting and unmuting two users at once. Each call's success is appended to one
 * list, and answer(n) waits for the n-th. The state is then read back through PepperTalk's local
 * checks.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * Users from successful callbacks, in arrival order; any failure throws at once.
     */
    private final List<User> answers = new CopyOnWriteArrayList<>();
    private final UserCallback callback = new UserCallback() {
        @Override
        public void onSuccess(User user) {
            answers.add(user);
        }

        @Override
        public void onFail(PepperTalkError error) {
            throw new AssertionError(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    /**
     * Waits until exactly count users have arrived and returns the last one. For example,
     * answer(2) is dan's lookup.
     */
    private User answer(int count) {
        TalkHost.until(() -> answers.size() == count);
        return answers.get(count - 1);
    }

    @Test
    public void updatesFindsBlocksAndMutesUsers() throws Exception {
        PepperTalk talk = TalkHost.signIn("eve");
        ChatPeer dan = ChatPeer.connect("dan");
        ChatPeer fay = ChatPeer.connect("fay");
        JsonObject name = new JsonObject();
        name.addProperty("command", "update_user");
        name.addProperty("name", "Dan");
        name.addProperty("profile_photo", "http://127.0.0.1/dan.png");
        // dan sets his own name on the server and waits for the response, so a later lookup finds
        // "Dan".
        dan.request("dan", name);
        dan.await(ChatPeer.type("response"));

        talk.updateUser("Eve", "http://127.0.0.1/eve.png", callback);
        assertEquals("Eve", answer(1).getName());
        // updateUser also changes the registered user that is kept locally.
        assertEquals("Eve", talk.getRegisteredUser().getName());
        talk.getUser("dan", callback);
        assertEquals("Dan", answer(2).getName());

        // Only the arrival of each answer matters here; the blocked and muted flags are then read
        // locally.
        talk.blockParticipant("dan", callback);
        answer(3);
        assertEquals(true, talk.isParticipantBlocked("dan"));
        talk.unblockParticipant("dan", callback);
        answer(4);
        assertFalse(talk.isParticipantBlocked("dan"));
        talk.muteParticipants(new String[]{"dan", "fay"}, callback);
        answer(5);
        assertEquals(true, talk.isParticipantMuted("fay"));
        talk.unMuteParticipants(new String[]{"dan", "fay"}, callback);
        answer(6);
        assertFalse(talk.isParticipantMuted("dan") || talk.isParticipantMuted("fay"));
        dan.close();
        fay.close();
    }
}
