/*
 * Runs a group's life cycle between an owner and one member. An id that lacks the group prefix
 * must be refused. The owner then creates the group, stores it, resolves its members, messages it,
 * sees the member leave and deletes it. Every group callback appends to one list, so answer(n)
 * reads the results in the order they arrived.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.ui.MessageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Results of every group call, success or error, in arrival order, in a list that is safe
     * across threads.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final GroupCallback callback = new GroupCallback() {
        @Override
        public void onSuccess(Group group) {
            answers.add(group);
        }

        @Override
        public void onFail(PepperTalkError error) {
            answers.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    /**
     * Waits until exactly count results exist and returns the last. For example, answer(2) returns
     * the Group from the second create, after the error from the first.
     */
    private Object answer(int count) {
        TalkHost.until(() -> answers.size() == count);
        return answers.get(count - 1);
    }

    @Test
    public void ownerCreatesMessagesAndDeletesGroupThatTheMemberLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PepperTalk talk = TalkHost.signIn("ola");
        ChatPeer pia = ChatPeer.connect("pia");
        TalkData data = new TalkData(app);

        // An id without the group prefix is refused through the callback.
        talk.createGroup("hike", "Hike", null, Collections.singletonList("pia"), callback);
        assertTrue(answer(1) instanceof PepperTalkError);

        talk.createGroup("grp:hike", "Hike", "http://127.0.0.1/hike.png", Collections.singletonList("pia"), callback);
        Group group = (Group) answer(2);
        assertEquals("grp:hike", group.getId());
        assertTrue(group.getMembers().contains("pia"));
        // A successful create has also written the group to the local store, under its name.
        assertEquals("Hike", data.getGroup("grp:hike").getName());
        // The members are looked up on the server, and the list comes once all are answered.
        group.getMembersAsUsers(app, new TalkCallback<List<User>>() {
            @Override
            protected void onSuccess(List<User> users) {
                answers.add(users);
            }

            @Override
            protected void onFail(PepperTalkError error) {
                answers.add(error);
            }
        });
        @SuppressWarnings("unchecked")
        List<User> users = (List<User>) answer(3);
        assertEquals(group.getMembers().stream().sorted().collect(Collectors.toList()),
                users.stream().map(User::getId).sorted().collect(Collectors.toList()));
        // pia must receive the system message with the added_to_group command.
        pia.await(f -> f.has("sys_msg") && f.getAsJsonObject("sys_msg").get("command").getAsString().equals("added_to_group"));

        // Posting an Outgoing event sends the message as the chat screen does. pia must then
        // receive the frame with this uuid, addressed to the group.
        String uuid = IOUtils.getUUID();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(
                new MessageBuilder(app).uuid(uuid).from("ola").to("grp:hike").text("trail at 9").send()));
        assertEquals("grp:hike", pia.await(f -> f.get("uuid").getAsString().equals(uuid)).get("to").getAsString());

        JsonObject leave = new JsonObject();
        leave.addProperty("command", "leave_group");
        JsonArray members = new JsonArray();
        members.add("pia");
        leave.add("members", members);
        // pia asks the server for leave_group on herself, and ola's local copy of the group must
        // then drop her.
        pia.request("grp:hike", leave);
        TalkHost.until(() -> !data.getGroup("grp:hike").getMembers().contains("pia"));

        // The fourth answer is the deleted group, and afterwards the store returns null for its
        // id.
        talk.deleteGroup("grp:hike", callback);
        assertEquals("grp:hike", ((Group) answer(4)).getId());
        assertNull(data.getGroup("grp:hike"));
        pia.close();
    }
}
