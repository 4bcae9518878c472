/*
 * Merges incoming push intents into a single inbox-style notification under id 0.
 * handleNotification either resets entries and redraws, or takes a push from sender "pepper" whose
 * pid is not muted and looks up its participant. When the lookup finds it, the callback merges the
 * push into the shared list or appends it, rebuilds the tap target and redraws. The tap target
 * opens a chat for one entry and the conversations screen for several. The list is synchronized
 * because the callback changes it outside handleNotification's own lock.
 */
package com.solnevex.peppertalk;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.ui.ChatActivity;
import com.solnevex.peppertalk.ui.Const;
import com.solnevex.peppertalk.ui.ConversationsActivity;
import com.solnevex.peppertalk.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NotificationRequest {

	/**
	 * One notification line per participant and topic pair. count is how many pushes were merged
	 * into it, and text is the latest message.
	 */
	private class PepperNotification {
		Participant participant;
		Topic topic;
		int count = 0;
		String text;
	}

	final TalkData mTalkData;
	Context mContext;
	String mAppName;
	User mRegisteredUser;

	/**
	 * New entries are added at the end, so the merge search and the redraw both walk from the end
	 * to see the newest first.
	 */
	final List<PepperNotification> mPepperNotifications;

	/**
	 * Kept so that a reset can redraw the notification with the last tap target.
	 */
	PendingIntent mPendingIntent;


	public NotificationRequest(Context context) {
		mContext = context;
		mAppName = getAppName(context);
		mTalkData = new TalkData(context);
		mPepperNotifications = Collections.synchronizedList(new ArrayList<PepperNotification>());
	}

	public boolean isPepperTalkNotification(Intent intent) {
		boolean result = false;
		if (intent != null) {
			String value = intent.getStringExtra("sender");
			if (value != null && value.equals("pepper")) {
				result = true;
			}
		}
		return result;
	}

	public synchronized boolean handleNotification(final Intent intent, final PepperTalk.NotificationBuilder notificationBuilder) {
		if (intent == null) {
			return false;
		}

		// A "what" of null or "all" clears every entry. Otherwise the first entry whose
		// participant matches the decoded "who" and whose topic id equals "what" is removed. Reset
		// intents always return false.
		boolean removeExisting = intent.getBooleanExtra("reset", false);
		if (removeExisting){
			String who = intent.getStringExtra("who");
			String what = intent.getStringExtra("what");
			if (what == null || what.equals("all")) {
				mPepperNotifications.clear();
			} else if(who != null){
					who = Utils.getParticipantIdDecoded(who);
					for (int i = 0; i < mPepperNotifications.size(); i++) {
						PepperNotification p = mPepperNotifications.get(i);
						if (p.participant.getId().equals(who) && p.topic != null && p.topic.getId().equals(what)){
							mPepperNotifications.remove(i);
							break;
						}
					}
			}
			// Only redraws if a push has been shown before. When the list is now empty,
			// updateNotification cancels the notification instead.
			if(mPendingIntent != null){
				updateNotification("", mPendingIntent, notificationBuilder);
			}
			return false;
		}

		if (!isPepperTalkNotification(intent)) {
			return false;
		}

		String pid = intent.getStringExtra("pid");

		if(pid == null){
			return false;
		}

		// The stored user is re-read on each push. If none is stored, the user parsed earlier is
		// kept.
		String user = Utils.getUser(mContext);
		if (user != null) {
			mRegisteredUser = GsonProvider.getGson().fromJson(user, User.class);
		}

		if (mRegisteredUser != null) {
			for (String mute : mRegisteredUser.getMutedParticipants()) {
				// The pid arrives encoded, so each muted id is encoded before comparing.
				if (pid.equals(Utils.getParticipantIdEncoded(mute))) {
					return false;
				}
			}
		}

		final PepperNotification notif = new PepperNotification();

		// Returning true only means the push was accepted. If the lookup fails, nothing is shown.
		getParticipant(pid, new ParticipantCallback() {
			@Override
			public void onFound(Participant participant) {
				// Decoded so it can be compared with stored participant ids and placed in the chat
				// intents.
				String pid = Utils.getParticipantIdDecoded(intent.getStringExtra("pid"));

				notif.participant = participant;

				String tid = intent.getStringExtra("tid");

				// Stays empty when the push has no topic, and is passed on as the chat topic
				// title.
				String what = "";
				if (tid != null) {
					notif.topic = getTopic(tid);
					what = notif.topic.title;
				}

				String text = intent.getStringExtra("message");
				notif.text = text;

				boolean append = true;
				// Searches newest first; a matching pair has its count increased and text replaced
				// instead of adding a line. Pushes without a topic pair up with each other.
				for (int i = mPepperNotifications.size() - 1; i >= 0; i--) {
					PepperNotification p = mPepperNotifications.get(i);
					if (p.participant.getId().equals(pid) && (p.topic == null ? tid == null : p.topic.getId().equals(tid))) {
						p.count++;
						p.text = text;
						append = false;
						break;
					}
				}

				if (append) {
					notif.count = 1;
					mPepperNotifications.add(notif);
				}

				// Built after the list has changed, because the list size decides between the chat
				// and conversations targets.
				mPendingIntent = getPendingIntent(pid, tid, what, notificationBuilder.taskStackBuilder);
				updateNotification(text, mPendingIntent, notificationBuilder);
			}

			@Override
			public void onNotFound(PepperTalkError error) {
			}
		});

		return true;

	}

	/**
	 * Walks from newest to oldest, adding one line per entry and summing counts into the summary.
	 * For example, with A (count 2) then B (count 1), the lines are B then A, the summary is "3
	 * new messages" and the content text is " B A".
	 */
	private void updateNotification(String tickerText, PendingIntent pendingIntent, PepperTalk.NotificationBuilder builder) {
		if (mPepperNotifications.size() == 0) {
			NotificationManagerCompat.from(mContext).cancel(0);
		} else {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			int total = 0;
			String from = "";

			for (int i = mPepperNotifications.size() - 1; i >= 0; i--) {
				PepperNotification notif = mPepperNotifications.get(i);
				total += notif.count;
				String header = total + " new messages";
				from += " " + notif.participant.getName();

				String note = notif.participant.getName() + " " + notif.text;
				inboxStyle.addLine(note);
				inboxStyle.setSummaryText(header);

				if (i > 0 && i < mPepperNotifications.size() - 1) {
					from += ",";
				}
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setShowWhen(true)
					.setSmallIcon(builder.notificationStatIcon).setSound(builder.soundUri).setTicker(tickerText)
					.setContentTitle(mAppName).setContentText(from)
					.setContentIntent(pendingIntent).setAutoCancel(true);

			inboxStyle.setBuilder(mBuilder);

			// The id is always 0, so each redraw replaces the one notification.
			NotificationManagerCompat.from(mContext).notify(0, inboxStyle.build());
		}
	}

	/**
	 * With one entry, an existing chat screen in the given stack gets new extras and is chained to
	 * the screen below it. Without one, a new chat intent is appended, chained to the last intent.
	 * With several entries, the conversations screen is appended instead.
	 */
	private PendingIntent getPendingIntent(String pid, String tid, String topicTitle, TaskStackBuilder taskStackBuilder) {

		if (taskStackBuilder == null) {
			taskStackBuilder = TaskStackBuilder.create(mContext);
		}


		if (mPepperNotifications.size() > 1) {
			taskStackBuilder.addNextIntent(getConversationsIntent(pid, tid));
		} else {

			Intent[] intents = taskStackBuilder.getIntents();

			int chatAtStackIndex = -1;
			for (int i = 0; i < intents.length; i++) {
				Intent intent = intents[i];
				ComponentName cn = new ComponentName(mContext, ChatActivity.class);
				int compareTo = intent.getComponent().compareTo(cn);
				if (compareTo == 0) {
					chatAtStackIndex = i;
					break;
				}
			}

			if (chatAtStackIndex > -1) {
				Intent intent = taskStackBuilder.editIntentAt(chatAtStackIndex);
				// Link the chat screen to the screen below it, if there is one
				if (taskStackBuilder.getIntentCount() > 1 && chatAtStackIndex > 0) {
					Intent before = taskStackBuilder.editIntentAt(chatAtStackIndex - 1);
					intent.putExtra(Intent.EXTRA_INTENT, before);
				}
				updateChatIntent(intent, pid, tid, topicTitle);
			} else {
				Intent intent = getChatIntent(pid, tid, topicTitle);
				if (taskStackBuilder.getIntentCount() > 0) {
					Intent before = taskStackBuilder.editIntentAt(taskStackBuilder.getIntentCount() - 1);
					intent.putExtra(Intent.EXTRA_INTENT, before);
				}
				taskStackBuilder.addNextIntent(intent);
			}
		}

		// FLAG_UPDATE_CURRENT keeps one pending intent and replaces its extras, so tapping always
		// opens the latest target.
		return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	private void getParticipant(String participantId, final ParticipantCallback callback) {
		// Group ids are looked up as groups and all others as users, each lookup with its own
		// request and a fresh uuid, so a push that arrives during a lookup has its own callback.
		if (Utils.isGroupId(participantId)) {
			new ParticipantRequest(mContext).uuid(IOUtils.getUUID()).callback(new GroupCallback() {
				@Override
				public void onSuccess(Group group) {
					callback.onFound(group);
				}

				@Override
				public void onFail(PepperTalkError error) {
					callback.onNotFound(error);
				}
			}).find(Utils.getParticipantIdDecoded(participantId));
		} else {
			new ParticipantRequest(mContext).uuid(IOUtils.getUUID()).callback(new UserCallback() {
				@Override
				public void onSuccess(User user) {
					callback.onFound(user);
				}

				@Override
				public void onFail(PepperTalkError error) {
					callback.onNotFound(error);

				}
			}).find(Utils.getParticipantIdDecoded(participantId));
		}
	}

	/**
	 * A topic missing from local data becomes a placeholder whose title is its id.
	 */
	private Topic getTopic(String tid) {
		Topic topic = mTalkData.getTopic(tid);
		if (topic == null) {
			topic = new Topic();
			topic.setId(tid);
			topic.setTitle(tid);
		}
		return topic;
	}

	private String getAppName(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Falls back to "Messages" when the package info lookup fails.
		return (String) ((ai != null) ? pm.getApplicationLabel(ai) : "Messages");
	}

	private Intent getChatIntent(String pid, String tid, String topicTitle) {
		Intent intent = new Intent(mContext, ChatActivity.class);
		return updateChatIntent(intent, pid, tid, topicTitle);
	}

	private Intent getConversationsIntent(String pid, String tid) {
		Intent intent = new Intent(mContext, ConversationsActivity.class);
		return updateConversationIntent(intent, pid, tid);
	}

	private interface ParticipantCallback {
		void onFound(Participant participant);

		void onNotFound(PepperTalkError error);
	}

	private Intent updateChatIntent(Intent intent, String pid, String tid, String topicTitle) {
		// CLEAR_TOP reuses an existing chat screen and removes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("chat_user_id", pid);
		intent.putExtra("chat_topic_id", tid);
		intent.putExtra("chat_topic_title", topicTitle);
		return intent;
	}

	private Intent updateConversationIntent(Intent intent, String pid, String tid) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Opens the conversations screen with the ALL filter, passing the pid and tid.
		intent.putExtra(ConversationsActivity.KEY_FILTER, Const.ALL);
		intent.putExtra(ConversationsActivity.KEY_PARTICIPANT_ID, pid);
		intent.putExtra(ConversationsActivity.KEY_TOPIC_ID, tid);
		return intent;
	}
}
