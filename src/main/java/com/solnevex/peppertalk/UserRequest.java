package com.solnevex.peppertalk;

import android.content.Context;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonObject;

class UserRequest {

	private User user;
	private Context context;
	private String uuid;

	UserRequest(Context context, String userId, String uuid) {
		this.context = context;
		this.uuid = uuid;

		String jsonUser = Utils.getUser(context);
		if (jsonUser == null) {
			user = new User();
			user.setId(Utils.encode(userId));
		} else {
			user = GsonProvider.getGson().fromJson(jsonUser, User.class);
		}
	}

	public UserRequest name(String name) {
		user.setName(name);
		return this;
	}

	public UserRequest image(String image) {
		user.setImageUrl(image);
		return this;
	}

	public void update() {
		if (user.getId() == null) {
			// PepperTalk not yet initialized
			ResponseEvent.TalkUserEvent userEvent = new ResponseEvent.TalkUserEvent(uuid, null, false);
			userEvent.setError(new PepperTalkError(new NullPointerException("UserId is null. PepperTalk is not initialized")));
			BusProvider.getEventBus().post(userEvent);
			return;
		}

		JsonObject request = new JsonObject();
		request.addProperty("command", "update_user");
		request.addProperty("name", user.getName());
		request.addProperty("profile_photo", user.getImageUrl());

		TalkPayload payload = new TalkPayload.Builder().setTo(user.getId())
				.setFrom(user.getId()).setType("request").setText("Update a user")
				.setRequest(request).setTimeStamp(IOUtils.getCurrentTimeInMillis())
				.setUuid(uuid).build();

		String json = GsonProvider.getGson().toJson(user);
		Utils.setUser(context, user.getId(), json);

		BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
	}
}
