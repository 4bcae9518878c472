/*
 * Builds group commands (create, update, join, leave, delete) as JSON requests and posts them on
 * the event bus as outgoing messages. The constructor checks the group id once and encodes the
 * owner. The chained setters fill one shared TalkGroup, and an action method then reads it. If a
 * check fails, a group response event carrying the error is posted instead. A null id makes every
 * action return silently, because its error was already posted. Each payload carries the owner as
 * sender, the request uuid and the current time.
 */
package com.solnevex.peppertalk;

import android.content.Context;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.model.TalkGroup;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

class GroupRequest {

	/**
	 * The same uuid goes on the outgoing payload and on any error event, so a listener can match
	 * either one to this request.
	 */
	private String uuid;

	private Context context;

	private TalkGroup talkGroup;

	GroupRequest(Context context, String ownerId, String groupId, String uuid) {
		this.context = context;
		this.uuid = uuid;

		// An invalid id becomes null here, and its error has already been posted, so later action
		// calls post nothing more.
		groupId = validateId(groupId);

		talkGroup = new TalkGroup();
		talkGroup.setId(groupId);
		// Encoded once and reused as the sender of every payload this request builds.
		talkGroup.setOwner(Utils.encode(ownerId));
	}

	/**
	 * Returns the encoded id only when the id is non-null and starts with "grp:". For example,
	 * "team" posts an IllegalArgumentException and returns null.
	 */
	private String validateId(String id) {
		String encodedId = null;

		if (id == null) {
			sendError(new PepperTalkError(new NullPointerException("Group Id is not set")));
		} else if (!id.startsWith("grp:")) {
			sendError(new PepperTalkError(new IllegalArgumentException("Group Id should start with grp:")));
		} else {
			encodedId = Utils.getParticipantIdEncoded(id);
		}

		return encodedId;
	}

	public GroupRequest name(String groupName) {
		talkGroup.setName(groupName);
		return this;
	}

	public GroupRequest isPublic(boolean isPublic) {
		talkGroup.isPublic = isPublic;
		return this;
	}

	public GroupRequest isOpen(boolean isOpen) {
		talkGroup.isOpen = isOpen;
		return this;
	}

	public GroupRequest image(String groupImage) {
		talkGroup.setImageUrl(groupImage);
		return this;
	}

	public GroupRequest members(List<String> groupMembers) {
		talkGroup.setMembers(groupMembers);
		return this;
	}

	/**
	 * Checks run in the order id, name, members, and each one returns or branches away, so at most
	 * one error is posted per call.
	 */
	public void create() {
		if (talkGroup.getId() == null) {
			return;
		}

		if (talkGroup.getName() == null) {
			sendError(new PepperTalkError(new NullPointerException("Group Name is not set")));
			return;
		}

		if (talkGroup.getMembers() == null || talkGroup.getMembers().size() == 0) {
			sendError(new PepperTalkError(new IllegalArgumentException("No Members in group")));
		} else {
			JsonObject request = new JsonObject();
			request.addProperty("command", "create_group");
			request.addProperty("group_id", talkGroup.getId());
			request.addProperty("name", talkGroup.getName());
			// If no image was set, Gson adds this property as JSON null rather than leaving it
			// out.
			request.addProperty("profile_photo", talkGroup.getImageUrl());
			request.add("members", getJsonArray(talkGroup.getMembers()));
			// Public takes precedence: with both flags true, only public_group is sent. With
			// neither flag, no visibility property is sent.
			if (talkGroup.isPublic) {
				request.addProperty("public_group", true);
			} else if (talkGroup.isOpen) {
				request.addProperty("open_group", true);
			}

			// Create goes to a fixed recipient, while the other commands are sent to the group id
			// itself.
			TalkPayload payload = new TalkPayload.Builder().setTo("router@talk-router.example")
					.setFrom(talkGroup.getOwner()).setType("request")
					.setText("Create a group")
					.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
					.setUuid(uuid).build();

			sendEvent(payload);
		}
	}

	/**
	 * Only the name and photo are sent, so members and visibility flags set on this request have
	 * no effect here. The name is required.
	 */
	public void update() {
		if (talkGroup.getId() == null) {
			return;
		}

		if (talkGroup.getName() == null) {
			sendError(new PepperTalkError(new NullPointerException("Group Name is not set")));
			return;
		}

		JsonObject request = new JsonObject();
		request.addProperty("command", "update_group");
		request.addProperty("name", talkGroup.getName());
		request.addProperty("profile_photo", talkGroup.getImageUrl());

		TalkPayload payload = new TalkPayload.Builder().setTo(talkGroup.getId())
				.setFrom(talkGroup.getOwner()).setType("request")
				.setText("Update a group")
				.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
				.setUuid(uuid).build();

		sendEvent(payload);
	}

	/**
	 * The members list names the users to add; each id is encoded in getJsonArray. An empty or
	 * missing list posts an error.
	 */
	public void join() {
		if (talkGroup.getId() == null) {
			return;
		}

		if (talkGroup.getMembers() == null || talkGroup.getMembers().size() == 0) {
			sendError(new PepperTalkError(new IllegalArgumentException("No Members in group")));
		} else {
			JsonObject request = new JsonObject();
			request.addProperty("command", "join_group");
			request.add("members", getJsonArray(talkGroup.getMembers()));

			TalkPayload payload = new TalkPayload.Builder().setTo(talkGroup.getId())
					.setFrom(talkGroup.getOwner()).setType("request")
					.setText("Add users to a group")
					.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
					.setUuid(uuid).build();

			sendEvent(payload);
		}
	}

	public void leave() {
		if (talkGroup.getId() == null) {
			return;
		}

		if (talkGroup.getMembers() == null || talkGroup.getMembers().size() == 0) {
			sendError(new PepperTalkError(new IllegalArgumentException("No Members in group")));
		} else {
			JsonObject request = new JsonObject();
			request.addProperty("command", "leave_group");
			request.add("members", getJsonArray(talkGroup.getMembers()));

			TalkPayload payload = new TalkPayload.Builder().setTo(talkGroup.getId())
					.setFrom(talkGroup.getOwner()).setType("request")
					.setText("Leave a group")
					.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
					.setUuid(uuid).build();

			sendEvent(payload);
		}
	}

	/**
	 * Needs only a valid group id; the name and members are not checked.
	 */
	public void delete() {
		if (talkGroup.getId() == null) {
			return;
		}

		JsonObject request = new JsonObject();
		request.addProperty("command", "delete_group");

		TalkPayload payload = new TalkPayload.Builder().setTo(talkGroup.getId())
				.setFrom(talkGroup.getOwner()).setType("request")
				.setText("Delete group")
				.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
				.setUuid(uuid).build();

		sendEvent(payload);
	}

	/**
	 * Attaches the request uuid so an error can be tied to the call that caused it.
	 */
	private void sendError(PepperTalkError error) {
		ResponseEvent.TalkGroupEvent event = new ResponseEvent.TalkGroupEvent(uuid, null, false);
		event.setError(error);
		BusProvider.getEventBus().post(event);
	}

	private void sendEvent(TalkPayload payload) {
		TalkMessageEvent.Outgoing event = new TalkMessageEvent.Outgoing(payload);
		BusProvider.getEventBus().post(event);
	}


	/**
	 * Encodes each member id in list order, so two members give a two-element array. Callers
	 * reject empty lists before reaching here.
	 */
	private JsonArray getJsonArray(List<String> members) {
		JsonArray array = new JsonArray();

		for (String member : members) {
			member = Utils.encode(member);
			JsonPrimitive elem = new JsonPrimitive(member);
			array.add(elem);
		}
		return array;
	}
}
