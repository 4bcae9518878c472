package com.solnevex.peppertalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnevex.peppertalk.ui.ChatActivity;
import com.solnevex.peppertalk.ui.ChatPepperFragment;

/**
 * Opens a chat with one participant, optionally scoped to a topic and with a message to send or
 * prefill.
 */
public class MessageRequest {
	String to;
	String topicId = null;
	String topicTitle = null;

	String text;
	/**
	 * -1 means no text action, 1 means send the text and 2 means only put it in the box; passed as
	 * "chat_do_text".
	 */
	int doText = -1;

	Activity activity;
	Context context;

	MessageRequest(String to, Context context) {
		this.to = to;
		this.context = context;
	}

	public MessageRequest activity(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * Calling this method a message will be sent programmatically. Opens chat box and scrolls down to display recent message
	 *
	 * @param text - Text to be sent
	 * @deprecated Use sendMessage(String text)
	 */
	@Deprecated
	public MessageRequest text(String text) {
		return sendMessage(text);
	}

	/**
	 * Calling this method a message will be sent programmatically. Opens chat box and scrolls down to display recent message
	 *
	 * @param text - Text to be sent
	 */
	public MessageRequest sendMessage(String text) {
		this.text = text;
		if (doText < 2) {//Keep populate mode if it was already requested
			doText = 1;
		}
		return this;
	}

	/**
	 * Calling this method will add the text in a message box, ready to be sent.
	 *
	 * @param text - Text to be sent
	 */
	public MessageRequest populateMessage(String text) {
		this.text = text;
		// Populate mode always takes over, and a later sendMessage only replaces the text, not the
		// mode.
		this.doText = 2;
		return this;
	}

	/**
	 * Group messages by topics
	 *
	 * @param topicId - unique id associated with that topic
	 */
	public MessageRequest topicId(String topicId) {
		this.topicId = topicId;
		return this;
	}

	/**
	 * Group messages by topics
	 *
	 * @param topicTitle - title of the topic
	 */
	public MessageRequest topicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
		return this;
	}

	/**
	 * @return ChatPepperFragment - the chat fragment for this request. get the fragment and add this into your view
	 */
	public ChatPepperFragment getFragment() {
		return ChatPepperFragment.getInstance(context, to, topicId, topicTitle);
	}

	public void start() {
		Context c = context;
		// An activity set through activity() is preferred over the construction context.
		if (activity != null) {
			c = activity;
		}
		Intent intent = new Intent(c, ChatActivity.class);

		// Starting an activity from a non-Activity context requires a new task.
		if (!(c instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra("chat_user_id", to);
		intent.putExtra("chat_text", text);
		intent.putExtra("chat_do_text", doText);
		intent.putExtra("chat_topic_id", topicId);
		intent.putExtra("chat_topic_title", topicTitle);

		c.startActivity(intent);
	}
}
