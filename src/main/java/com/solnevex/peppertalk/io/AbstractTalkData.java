package com.solnevex.peppertalk.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.Topic;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.io.model.TalkGroup;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.io.model.TalkTopic;
import com.solnevex.peppertalk.io.model.TalkUser;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores talk data (users, messages, conversations, topics and groups) in the local ContentProvider
 * store and reads it back from there
 */
abstract class AbstractTalkData {
    private static final String TAG = "TalkDataHandler.class";
    private static final String DATA_KEY_USERS = "users";
    private static final String DATA_KEY_MESSAGES = "chats";
    private static final String DATA_KEY_CONVERSATIONS = "conversations";
    private static final String DATA_KEY_TOPICS = "topics";
    private static final String DATA_KEY_GROUPS = "groups";
    private static final String[] DATA_KEYS_IN_ORDER = new String[]{
            DATA_KEY_USERS,
            DATA_KEY_MESSAGES,
            DATA_KEY_CONVERSATIONS,
            DATA_KEY_TOPICS,
            DATA_KEY_GROUPS,
    };
    private static final String SP_KEY_DATA_TIMESTAMP = "data_timestamp";
    private static final String DEFAULT_TIMESTAMP = "Sat, 1 Jan 2000 00:00:00 GMT";
    MessagesHandler mMessagesHandler = null;
    UsersHandler mUsersHandler = null;
    TopicsHandler mTopicsHandler = null;
    ConversationsHandler mConversationsHandler = null;
    GroupsHandler mGroupsHandler = null;
    HashMap<String, JSONHandler> mHandlerForKey = new HashMap<>();
    private int mContentProviderOperationsDone = 0;
    Context mContext;

    public AbstractTalkData(Context ctx) {
        // Keeping the application context means this object does not hold a shorter-lived Activity
        // or Service context alive.
        mContext = ctx.getApplicationContext();
    }

    /**
     * This total accumulates over the life of the object and counts only batches whose applyBatch
     * returned normally.
     */
    public int getContentProviderOperationsDone() {
        return mContentProviderOperationsDone;
    }

    /**
     * Apply data in a single batch using the ContentResolver
     *
     * @param dataBody      the JSON body with the data
     * @param type          the AbstractTalkData.DATA_HANDLER type which specify what kind of object it's been received
     * @param dataBodyTimestamp the string with the new timestamp
     */
    protected void applyData(final String dataBody, DATA_HANDLER type, final String dataBodyTimestamp) {
        //Keep the data objects in a map, listed by key so they are easier to work with them later
        mHandlerForKey.put(DATA_KEY_MESSAGES, mMessagesHandler = new MessagesHandler(mContext));
        // All five handlers are rebuilt on every call, so parsed state from an earlier call is not
        // carried into this batch. Only the handler picked by the switch below is used.
        mHandlerForKey.put(DATA_KEY_USERS, mUsersHandler = new UsersHandler(mContext));

        mHandlerForKey.put(DATA_KEY_CONVERSATIONS, mConversationsHandler = new ConversationsHandler(mContext));
        mHandlerForKey.put(DATA_KEY_TOPICS, mTopicsHandler = new TopicsHandler(mContext));
        mHandlerForKey.put(DATA_KEY_GROUPS, mGroupsHandler = new GroupsHandler(mContext));

        //The batch will include all the ContentProvider operations
        //All the operation will be applied in order
        ContentOperationsBatchWithCallbacks batch = new ContentOperationsBatchWithCallbacks();

        // The type picks exactly one handler, and the whole body is parsed as that handler's
        // input.
        try {
            switch (type) {
                case ADD_MESSAGE:
                    processMessageBody(dataBody, batch);
                    break;
                case ADD_TOPIC:
                    processTopicBody(dataBody, batch);
                    break;
                case ADD_CONVERSATION:
                    processConversationBody(dataBody, batch);
                    break;
                case ADD_GROUP:
                    processGroupBody(dataBody, batch);
                    break;
                case ADD_USER:
                    processUsersBody(dataBody, batch);
                    break;
            }
        } catch (IOException e) {
            // After a parse failure, any operations already added to the batch are still applied
            // below, and the timestamp is still saved.
            e.printStackTrace();
        }

        //Apply all the operations in a batch
        try {
            // The size is read before applying, so the count reflects the operations that were
            // submitted.
            int operations = batch.getBatch().size();
            // Callbacks run only when the batch was non-empty and applyBatch returned normally. If
            // applyBatch throws, the callbacks are skipped, the operation count is not increased,
            // and the failure reaches the caller.
            if (operations > 0) {
                mContext
                        .getContentResolver()
                        .applyBatch(DataUtils.getContentAuthority(mContext),
                                batch.getBatch());
                //Content Provider operations are done, execute callbacks
                for (Runnable callback : batch.getCallbacks()) {
                    callback.run();
                }
            }
            //Count the number of operations
            mContentProviderOperationsDone += operations;
        } catch (RemoteException | OperationApplicationException e) {
            throw new RuntimeException(e);
        }

        //Notify all the top-level URIs for changes
        ContentResolver resolver = mContext.getContentResolver();
        // Every top-level URI is notified on each call that stored its batch, even an empty one,
        // so observers always get a change notification.
        for (String path : TalkContract.TOP_LEVEL_PATHS) {
            Uri uri = DataUtils
                    .getBaseContentUri(mContext)
                    .buildUpon()
                    .appendPath(path)
                    .build();
            resolver.notifyChange(uri, null);
        }
        // Every addOrUpdate* method passes getDataTimestamp() here, so for them this rewrites the
        // stored value unchanged. The one exception is when nothing was saved yet: then the
        // default string becomes persisted. This runs even when parsing failed.
        setDataTimestamp(dataBodyTimestamp);
    }

    private void processUsersBody(String dataBody, ContentOperationsBatchWithCallbacks batch) throws IOException {
        // The users body must parse as a JSON object. The other kinds accept any JSON element.
        JsonObject object = GsonProvider.getGson().fromJson(dataBody, JsonObject.class);
        // The key is always present, because applyData fills the map before dispatching here.
        if (mHandlerForKey.containsKey(DATA_KEY_USERS)) {
            mHandlerForKey.get(DATA_KEY_USERS).process(object);
            mHandlerForKey.get(DATA_KEY_USERS).makeContentProviderOperations(batch);
        }
    }

    private void processMessageBody(String dataBody, ContentOperationsBatchWithCallbacks batch) throws IOException {
        JsonElement object = GsonProvider.getGson().fromJson(dataBody, JsonElement.class);
        if (mHandlerForKey.containsKey(DATA_KEY_MESSAGES)) {
            mHandlerForKey.get(DATA_KEY_MESSAGES).process(object);
            mHandlerForKey.get(DATA_KEY_MESSAGES).makeContentProviderOperations(batch);
        }
    }

    private void processConversationBody(String dataBody, ContentOperationsBatchWithCallbacks batch) {
        JsonElement object = GsonProvider.getGson().fromJson(dataBody, JsonElement.class);
        if (mHandlerForKey.containsKey(DATA_KEY_CONVERSATIONS)) {
            mHandlerForKey.get(DATA_KEY_CONVERSATIONS).process(object);
            mHandlerForKey.get(DATA_KEY_CONVERSATIONS).makeContentProviderOperations(batch);
        }

    }

    private void processTopicBody(String dataBody, ContentOperationsBatchWithCallbacks batch) {
        JsonElement object = GsonProvider.getGson().fromJson(dataBody, JsonElement.class);
        if (mHandlerForKey.containsKey(DATA_KEY_TOPICS)) {
            mHandlerForKey.get(DATA_KEY_TOPICS).process(object);
            mHandlerForKey.get(DATA_KEY_TOPICS).makeContentProviderOperations(batch);
        }

    }

    private void processGroupBody(String dataBody, ContentOperationsBatchWithCallbacks batch) {
        JsonElement object = new Gson().fromJson(dataBody, JsonElement.class);
        if (mHandlerForKey.containsKey(DATA_KEY_GROUPS)) {
            mHandlerForKey.get(DATA_KEY_GROUPS).process(object);
            mHandlerForKey.get(DATA_KEY_GROUPS).makeContentProviderOperations(batch);
        }
    }

    /**
     * Returns the saved timestamp for the JSON data
     *
     * @return the saved timestamp, or the default timestamp if none is saved
     */
    public String getDataTimestamp() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString(SP_KEY_DATA_TIMESTAMP, DEFAULT_TIMESTAMP);
    }

    /**
     * Save the overall JSON string data timestamp to Shared Preferences
     *
     * @param timestamp the timestamp string to be saved
     */
    public void setDataTimestamp(final String timestamp) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit() writes synchronously, so the value is stored before this method returns. It
        // must therefore not be called on the main thread if that matters to the caller.
        sp.edit().putString(SP_KEY_DATA_TIMESTAMP, timestamp).commit();
    }

    public static void resetDataTimestamp(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // After removal, getDataTimestamp falls back to DEFAULT_TIMESTAMP.
        sp.edit().remove(SP_KEY_DATA_TIMESTAMP).commit();
    }

    /**
     * Gets topic from the local store
     *
     * @param topicId identifier for the topic
     * @return TalkTopic object with the data from the local ContentProvider store
     */
    public TalkTopic getTopic(String topicId) {

        Uri uri = AbstractTalkContract.Topics.with(mContext).buildTopicUri(topicId);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Topics.PROJECTION, null, null, null);

        TalkTopic topic = null;
        // Only the first row is read, and any further rows are ignored.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            topic = new TalkTopic();
            // Indices follow the order of Topics.PROJECTION. Column 0 is not read, and last
            // message id at 4 comes before the timestamp at 5.
            topic.setId(cursor.getString(AbstractTalkContract.Topics.INDEX_TOPIC_ID));
            topic.setTitle(cursor.getString(AbstractTalkContract.Topics.INDEX_TOPIC_TITLE));
            topic.setUnRead(cursor.getInt(AbstractTalkContract.Topics.INDEX_TOPIC_UNREAD));
            topic.setTimestamp(cursor.getString(AbstractTalkContract.Topics.INDEX_TOPIC_TIMESTAMP));
            topic.setLastMessageId(cursor.getString(AbstractTalkContract.Topics.INDEX_TOPIC_LAST_MESSAGE_ID));
        }

        if (cursor != null) {
            cursor.close();
        }
        return topic;
    }

    /**
     * Returns list of topics with a specific participant
     *
     * @param participantId the UUID of the participant related to the topic
     * @return always null
     */
    public List<Topic> getTopicsWithParticipant(String participantId) {
        return null;
    }

    /**
     * Add (or update if it already exists) a topic to the local store.
     *
     * @param topic topic object to be add/updated in the local ContentProvider store
     */
    public void addOrUpdateTopic(TalkTopic topic) {
        applyData(GsonProvider.getGson().toJson(topic), DATA_HANDLER.ADD_TOPIC, getDataTimestamp());
    }

    /**
     * Method that checks the local store for a message with a given UUID
     *
     * @param uuid uuid of the message to look for
     * @return true if message is found in the local store
     */
    public boolean hasMessage(String uuid) {

        Uri uri = AbstractTalkContract.Messages.with(mContext).buildMessageUri(uuid);
        // The presence checks for messages and groups query with the sync-adapter parameter, while
        // getMessage and getGroup query without it.
        uri = TalkContract.addCallerIsSyncAdapterParameter(uri);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Messages.PROJECTION_SINGLE, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Gets a message from the local store
     *
     * @param uuid the uuid of the message to look for
     * @return TalkMessage object with data if found, Null if is not
     */
    public TalkMessage getMessage(String uuid) {
        Uri uri = AbstractTalkContract.Messages.with(mContext).buildMessageUri(uuid);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Messages.PROJECTION, null, null, null);
        TalkMessage message = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            message = getMessage(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return message;
    }

    /**
     * Gets the a single TalkMessage from the Cursor pointing to its position
     *
     * @param cursor cursor pointing to the message's position
     * @return TalkMessage
     */
    public TalkMessage getMessage(Cursor cursor) {
        String json = cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_DATA);
        JsonObject jsonData = null;
        // A NULL column and the literal text "null" are treated alike, and both leave the message
        // data null.
        if (json != null && !json.equals("null")) {
            jsonData = new Gson().fromJson(json, JsonObject.class);
        }

        // Column indices follow the order of Messages.PROJECTION, and columns 0, 5 and 11 are not
        // read. Reordering the projection changes which value lands in which field.
        return new TalkMessage.Builder()
                .setUuid(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_UUID))
                .setFrom(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_FROM))
                .setTo(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_TO))
                .setText(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_TEXT))
                .setSnapShot(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_SNAPSHOT))
                .setData(jsonData)
                .setDeliveredTo(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_DELIVERED_TO))
                .setReadBy(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_READ_BY))
                .setState(cursor.getInt(AbstractTalkContract.Messages.INDEX_MESSAGE_STATE))
                .setTopicId(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_TOPIC_ID))
                .setTimeStamp(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_TIMESTAMP))
                .setType(cursor.getString(AbstractTalkContract.Messages.INDEX_MESSAGE_TYPE))
                .build();
    }

    public String[] getMessagesProjection() {
        return AbstractTalkContract.Messages.PROJECTION;
    }

    public void addOrUpdateMessage(TalkMessage message) {
        applyData(GsonProvider.getGson().toJson(message), DATA_HANDLER.ADD_MESSAGE, getDataTimestamp());
    }

    /**
     * Method that query the local store looking for a conversation between a user and a topic
     *
     * @param userId  id in encoded format of the user related to..
     * @param topicId id of the topic of the conversation
     * @return true if it exists
     */
    public boolean hasConversation(String userId, String topicId) {
        Uri uri = AbstractTalkContract.Conversations.with(mContext).buildConversationUserTopicUri(userId, topicId);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Conversations.PROJECTION_SINGLE, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * get a {@link TalkConversation} stored in the local ContentProvider looking by participant and topic
     *
     * @param participantId the id of the participant ( either groupId or userId )
     * @param topicId       the id of the topic
     * @return {@link TalkConversation}
     */
    public TalkConversation getConversationForParticipantTopic(String participantId, String topicId) {
        TalkConversation conversation = null;
        // Callers pass the raw participant id and it is encoded here. hasConversation, by
        // contrast, expects an id that is already encoded.
        participantId = Utils.getParticipantIdEncoded(participantId);
        Uri uri = AbstractTalkContract.Conversations.with(mContext).buildConversationUserTopicUri(participantId, topicId);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Conversations.PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                conversation = new TalkConversation();
                // Indices follow the order of Conversations.PROJECTION. Here the participant id is
                // returned in its stored, encoded form, not decoded.
                conversation.setUserId(cursor.getString(AbstractTalkContract.Conversations.INDEX_CONVERSATION_USER_ID));
                conversation.setTopicId(cursor.getString(AbstractTalkContract.Conversations.INDEX_CONVERSATION_TOPIC_ID));
                conversation.setLastMessageId(cursor.getString(AbstractTalkContract.Conversations.INDEX_CONVERSATION_LAST_MESSAGE_ID));
                conversation.setUnRead(cursor.getInt(AbstractTalkContract.Conversations.INDEX_CONVERSATION_UN_READ));
                conversation.setTimestamp(cursor.getString(AbstractTalkContract.Conversations.INDEX_CONVERSATION_TIMESTAMP));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return conversation;
    }

    /**
     * Gets all conversations
     *
     * @return list of {@link com.solnevex.peppertalk.Conversation}
     */
    public List<Conversation> getAllConversations() {
        Uri uri = AbstractTalkContract.Conversations.with(mContext).getContentUri();

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.ConversationQuery.PROJECTION, null, null, null);

        return getListOfConversationsFromCursor(cursor);
    }

    /**
     * Get all the conversation related to a topic
     *
     * @param topicId id of the topic
     * @return List of {@link TalkConversation}
     */
    public List<Conversation> getConversationTopicId(String topicId) {
        Uri uri = AbstractTalkContract.Conversations.with(mContext).buildConversationJoinTopic(topicId);

        Cursor cursor = mContext.getContentResolver()
                .query(uri, AbstractTalkContract.ConversationQuery.PROJECTION, null, null, null);
        return getListOfConversationsFromCursor(cursor);
    }

    /**
     * Get all the conversation related to a participant
     *
     * @param participantId id of the participant
     * @return List of {@link TalkConversation}
     */
    public List<Conversation> getConversationParticipantId(String participantId) {
        participantId = Utils.getParticipantIdEncoded(participantId);
        Uri uri = AbstractTalkContract.Conversations.with(mContext).buildConversationJoinUser(participantId);

        Cursor cursor = mContext.getContentResolver()
                .query(uri, AbstractTalkContract.ConversationQuery.PROJECTION, null, null, null);

        return getListOfConversationsFromCursor(cursor);
    }

    private List<Conversation> getListOfConversationsFromCursor(Cursor cursor) {
        List<Conversation> conversations = new ArrayList<>();
        if (cursor != null) {
            try {
                // Only when the count is above zero is moveToFirst known to land on a row, which
                // lets the do-while read the first row before advancing.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        Conversation conversation = new TalkConversation();

                        String userId = cursor.getString(AbstractTalkContract.ConversationQuery.CONV_USER_ID);
                        conversation.setUserId(Utils.getParticipantIdDecoded(userId));
                        String topicId = cursor.getString(AbstractTalkContract.ConversationQuery.CONV_TOPIC_ID);
                        // A topic id equal to the hash of the participant id means no real topic
                        if (IOUtils.getHash(userId).equals(topicId)) {
                            topicId = null;
                        } else {
                            conversation.setTopic(getTopicForConversation(cursor));
                        }
                        conversation.setTopicId(topicId);
                        conversation.setLastMessageId(cursor.getString(AbstractTalkContract.ConversationQuery.CONV_LAST_MESSAGE_ID));
                        conversation.setUnRead(cursor.getInt(AbstractTalkContract.ConversationQuery.CONV_UN_READ));
                        conversation.setTimestamp(cursor.getString(AbstractTalkContract.ConversationQuery.CONV_TIMESTAMP));
                        // Pass the stored, encoded id, not the decoded one, so that
                        // Utils.isGroupId checks the same form that was read from the cursor.
                        conversation.setParticipant(getParticipantForConversation(userId, cursor));

                        conversations.add(conversation);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even when mapping a row throws, so the
                // caller never has to close it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return conversations;
    }

    private Participant getParticipantForConversation(String participantId, Cursor cursor) {
        Participant p;
        // For groups, name, owner, members and image are read from columns 11 to 14. For users,
        // name and image are read from columns 7 and 9. All of these come from
        // ConversationQuery.PROJECTION.
        if (Utils.isGroupId(participantId)) {
            p = new TalkGroup();
            p.setId(Utils.getParticipantIdDecoded(participantId));
            p.setName(cursor.getString(AbstractTalkContract.ConversationQuery.GROUP_NAME));
            p.setOwner(cursor.getString(AbstractTalkContract.ConversationQuery.GROUP_OWNER));
            p.setImageUrl(cursor.getString(AbstractTalkContract.ConversationQuery.GROUP_IMAGE));
            // The members column holds a JSON list of strings. A NULL column makes Gson return a
            // null list.
            List<String> list = new Gson().fromJson(cursor.getString(AbstractTalkContract.ConversationQuery.GROUP_MEMBERS), new TypeToken<List<String>>() {
            }.getType());
            p.setMembers(list);
        } else {
            p = new TalkUser();
            p.setId(Utils.decode(participantId));
            p.setName(cursor.getString(AbstractTalkContract.ConversationQuery.USER_NAME));
            p.setImageUrl(cursor.getString(AbstractTalkContract.ConversationQuery.USER_IMAGE));
        }
        return p;
    }

    /**
     * The topic fields come from columns 15 to 19 of the joined ConversationQuery row. Last
     * message id is at 17 and unread count is at 18.
     */
    private Topic getTopicForConversation(Cursor cursor) {
        Topic topic = new Topic();
        topic.setId(cursor.getString(AbstractTalkContract.ConversationQuery.TOPIC_ID));
        topic.setTitle(cursor.getString(AbstractTalkContract.ConversationQuery.TOPIC_TITLE));
        topic.setUnRead(cursor.getInt(AbstractTalkContract.ConversationQuery.TOPIC_UNREAD));
        topic.setTimestamp(cursor.getString(AbstractTalkContract.ConversationQuery.TOPIC_TIMESTAMP));
        topic.setLastMessageId(cursor.getString(AbstractTalkContract.ConversationQuery.TOPIC_LAST_MESSAGE_ID));
        return topic;
    }

    /**
     * Add or update a {@link TalkConversation} to/from the local ContentPrivider store
     *
     * @param conversation {@link TalkConversation} object to be saved
     */
    public void addOrUpdateConversation(TalkConversation conversation) {
        applyData(GsonProvider.getGson().toJson(conversation), DATA_HANDLER.ADD_CONVERSATION, getDataTimestamp());
    }

    /**
     * Checks if group is stored in the local ContentProvider store
     *
     * @param groupId id of the group
     * @return true if found, false if it's not
     */
    public boolean hasGroup(String groupId) {

        Uri uri = AbstractTalkContract.Groups.with(mContext).buildGroupUri(groupId);
        uri = TalkContract.addCallerIsSyncAdapterParameter(uri);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Groups.PROJECTION_SINGLE, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public void printGroups() {

        Uri uri = AbstractTalkContract.Groups.with(mContext).getContentUri();
        uri = TalkContract.addCallerIsSyncAdapterParameter(uri);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Groups.PROJECTION, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            DatabaseUtils.dumpCurrentRow(cursor);

            while (cursor.moveToNext()) {
                DatabaseUtils.dumpCurrentRow(cursor);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Gets {@link com.solnevex.peppertalk.io.model.TalkGroup} looking by groupId
     *
     * @param groupId id of the group to look for
     * @return {@link com.solnevex.peppertalk.io.model.TalkGroup} if found, Null if it's not
     */
    public TalkGroup getGroup(String groupId) {
        Uri uri = AbstractTalkContract.Groups.with(mContext).buildGroupUri(groupId);
        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Groups.PROJECTION, null, null, null);
        TalkGroup g = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            g = new TalkGroup();
            g.setId(cursor.getString(AbstractTalkContract.Groups.INDEX_GROUP_ID));
            g.setName(cursor.getString(AbstractTalkContract.Groups.INDEX_GROUP_NAME));
            // Indices follow the order of Groups.PROJECTION. Members in column 4 are a JSON list
            // of strings.
            g.setOwner(cursor.getString(AbstractTalkContract.Groups.INDEX_GROUP_OWNER));
            List<String> mem = GsonProvider.getGson().fromJson(cursor.getString(AbstractTalkContract.Groups.INDEX_GROUP_MEMBERS), new TypeToken<List<String>>() {
            }.getType());
            g.setMembers(mem);
            g.setImageUrl(cursor.getString(AbstractTalkContract.Groups.INDEX_GROUP_IMAGE));
            g.setType(cursor.getInt(AbstractTalkContract.Groups.INDEX_GROUP_TYPE));
        }

        if (cursor != null) {
            cursor.close();
        }
        return g;
    }

    /**
     * Add or Update {@link com.solnevex.peppertalk.io.model.TalkGroup} in the local ContentProvider store
     *
     * @param g the {@link TalkGroup} object
     */
    public void addOrUpdateGroup(TalkGroup g) {
        applyData(GsonProvider.getGson().toJson(g), DATA_HANDLER.ADD_GROUP, getDataTimestamp());
    }

    /**
     * Gets {@link TalkUser} from the local ContentProvider looking by userId
     *
     * @param userId id of the user to look for
     * @return {@link TalkUser} if found, Null if not
     */
    public TalkUser getUser(String userId) {
        Uri uri = AbstractTalkContract.Users.with(mContext).buildUserUri(userId);

        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Users.PROJECTION, null, null, null);
        TalkUser user = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            user = new TalkUser();
            user.setId(cursor.getString(AbstractTalkContract.Users.INDEX_USER_ID));
            user.setName(cursor.getString(AbstractTalkContract.Users.INDEX_USER_NAME));
            user.setPhone(cursor.getString(AbstractTalkContract.Users.INDEX_USER_PHONE));
            user.setImageUrl(cursor.getString(AbstractTalkContract.Users.INDEX_USER_IMAGE));
            // Blocked participants are in column 7 and muted participants in column 6, each stored
            // as a JSON list of strings.
            List<String> participants = GsonProvider.getGson().fromJson(cursor.getString(AbstractTalkContract.Users.INDEX_USER_BLOCKED_PARTICIPANTS), new TypeToken<List<String>>() {
            }.getType());
            user.setBlockedParticipants(participants);
            participants = GsonProvider.getGson().fromJson(cursor.getString(AbstractTalkContract.Users.INDEX_USER_MUTED_PARTICIPANTS), new TypeToken<List<String>>() {
            }.getType());
            user.setMutedParticipants(participants);
            int isOnline = cursor.getInt(AbstractTalkContract.Users.INDEX_USER_ONLINE);
            // Online state is stored as an int, and only the value 1 counts as online.
            user.setOnline(isOnline == 1);
            user.setLastActivity(cursor.getString(AbstractTalkContract.Users.INDEX_USER_LAST_TIMESTAMP));
        }

        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Add or Update {@link TalkUser} in the local ContentProvider database
     *
     * @param user user object
     */
    public void addOrUpdateUser(TalkUser user) {
        applyData(GsonProvider.getGson().toJson(user), DATA_HANDLER.ADD_USER, getDataTimestamp());
    }

    /**
     * Get participant for a specific id, if it's doesn't exist will add it to the local store, then file
     * a JSON request to the server to get its details data
     *
     * @param id id of {@link Participant}
     */
    public void getParticipant(String id) {
        // A missing group only triggers an info request. A missing user is first stored as a row
        // holding just its id. Once that row exists, getUser finds it, so later calls for the same
        // user do not send another request.
        if (Utils.isGroupId(id)) {
            Participant p = getGroup(id);
            if (p == null)
                getInfo(id);

        } else {
            Participant p = getUser(id);
            if (p == null) {
                p = new TalkUser();
                p.setId(id);
                addOrUpdateUser((TalkUser) p);
                getInfo(id);
            }
        }
    }

    /**
     * The request is addressed both to and from the participant id. It is only posted as an
     * outgoing event, and any reply is not handled here.
     */
    private void getInfo(String participantId) {
        JsonObject request = new JsonObject();
        request.addProperty("command", "info");
        request.addProperty("id", participantId);
        TalkPayload payload = new TalkPayload.Builder()
                .setTo(participantId)
                .setFrom(participantId)
                .setType("request")
                .setText("Get info for user")
                .setRequest(request)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                .setUuid(IOUtils.getUUID())
                .build();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    /**
     * Enum with the different kinds of data that can be applied to the local store
     */
    public enum DATA_HANDLER {
        /**
         * Each constant is dispatched to exactly one process method in applyData.
         */
        ADD_USER, ADD_MESSAGE, ADD_CONVERSATION, ADD_TOPIC, ADD_GROUP
    }


}
