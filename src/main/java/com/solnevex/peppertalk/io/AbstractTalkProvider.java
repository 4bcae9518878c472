/*
 * Exposes users, groups, topics, conversations and messages as a content provider backed by a
 * per-user TalkDatabase. Incoming URIs are matched against a static UriMatcher built from the
 * authority saved in attachInfo. query passes the match code to buildExpandedSelection, which can
 * join conversations or messages with related tables. update and delete use buildSimpleSelection,
 * which only handles single-table paths. insert writes straight to the table chosen by the match
 * and returns a uri built from the row's key column; writes notify observers unless the uri
 * carries the sync-adapter caller parameter, and applyBatch runs its operations inside one
 * database transaction.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.util.Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;

abstract class AbstractTalkProvider extends ContentProvider {
    private static final String TAG = "PepperProvider.class";

    /**
     * Database user name that createDataHelper falls back to when the stored user id decodes to
     * null.
     */
    private static final String DEFAULT_USER = "com.get.pepper.talk";


    /**
     * Match codes are grouped by hundreds per table; sUriMatcher returns them, and they choose the
     * branch taken in getType, insert, buildSimpleSelection and buildExpandedSelection.
     */
    private static final int USERS = 100;
    private static final int USERS_ID = 101;

    private static final int GROUPS = 200;
    private static final int GROUPS_ID = 201;

    private static final int MESSAGES = 300;
    private static final int MESSAGES_USER_TOPIC_JOIN_USER = 301;
    private static final int MESSAGES_USER_TOPIC_STATE = 302;
    private static final int MESSAGES_USER_TOPIC = 303;
    private static final int MESSAGES_USER = 304;
    private static final int MESSAGES_STATE = 305;
    private static final int MESSAGES_ID = 306;

    private static final int CONVERSATIONS = 400;
    private static final int CONVERSATIONS_USER_TOPIC = 401;
    private static final int CONVERSATIONS_JOIN_USER_TOPIC = 402;
    private static final int CONVERSATIONS_JOIN_USER_ID = 403;
    private static final int CONVERSATIONS_JOIN_TOPIC_ID = 404;

    private static final int TOPICS = 500;
    private static final int TOPICS_ID = 501;

    /**
     * Shared by all instances and reassigned in onCreate; it stays null until then, so no uri can
     * be matched before the provider is created.
     */
    private static UriMatcher sUriMatcher = null;
    private static UriMatcher buildUriMatcher(Context context) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = DataUtils.getContentAuthority(context);

        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/*", USERS_ID);

        matcher.addURI(authority, "groups", GROUPS);
        matcher.addURI(authority, "groups/*", GROUPS_ID);

        matcher.addURI(authority, "messages", MESSAGES);
        matcher.addURI(authority, "messages/join/users/*/topics/*", MESSAGES_USER_TOPIC_JOIN_USER);
        matcher.addURI(authority, "messages/users/*/topics/*/state/*", MESSAGES_USER_TOPIC_STATE);
        matcher.addURI(authority, "messages/users/*/topics/*", MESSAGES_USER_TOPIC);
        matcher.addURI(authority, "messages/users/*", MESSAGES_USER);
        matcher.addURI(authority, "messages/state/*", MESSAGES_STATE);
        matcher.addURI(authority, "messages/*", MESSAGES_ID);

        matcher.addURI(authority, "conversations", CONVERSATIONS);
        matcher.addURI(authority, "conversations/users/*/topics/*", CONVERSATIONS_USER_TOPIC);
        matcher.addURI(authority, "conversations/join/users/*/topics/*", CONVERSATIONS_JOIN_USER_TOPIC);
        matcher.addURI(authority, "conversations/join/users/*", CONVERSATIONS_JOIN_USER_ID);
        matcher.addURI(authority, "conversations/join/topics/*", CONVERSATIONS_JOIN_TOPIC_ID);

        matcher.addURI(authority, "topics", TOPICS);
        matcher.addURI(authority, "topics/*", TOPICS_ID);

        return matcher;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The authority has to be saved before super.attachInfo, because
        // ContentProvider.attachInfo calls onCreate, and onCreate builds the matcher from
        // DataUtils.getContentAuthority.
        DataUtils.saveAuthority(context, info.authority);
        super.attachInfo(context, info);
    }

    /**
     * Helper for the current user's database, used by every query and write; createDataHelper
     * replaces it when the stored user changes.
     */
    private TalkDatabase mOpenHelper;

    /*
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
        // Registers this provider with the event bus obtained from BusProvider.
        BusProvider.getEventBus().register(this);
        // The helper is created before the matcher, and both must exist before the first query,
        // insert, update or delete, which use them without null checks.
        createDataHelper();
        sUriMatcher = buildUriMatcher(getContext());
        return true;
    }
    /**
     * Drops the current user's data. The helper is closed before TalkDatabase.deleteDatabase
     * removes the database, then createDataHelper runs again. Because mOpenHelper is not null at
     * that point, it is only replaced if the stored user id has changed in the meantime.
     */
    private void deleteDatabase() {
        mOpenHelper.close();

        Context context = getContext();
        TalkDatabase.deleteDatabase(context);

        createDataHelper();
    }


    /**
     * Picks the database for the stored user id after Utils.decode, falling back to DEFAULT_USER
     * when the decoded value is null. An existing helper whose getUserId equals that user is kept,
     * so repeated calls for the same user reuse it; a different user gets a new TalkDatabase.
     */
    public void createDataHelper() {

        String user = DataUtils.getUserId(getContext().getApplicationContext());
        user = Utils.decode(user);
        if (user == null) {
            user = DEFAULT_USER;
        }

        if (mOpenHelper != null) {

            if (!user.equals(mOpenHelper.getUserId())) {
                mOpenHelper = new TalkDatabase(getContext(), user);
            }
        } else {
            mOpenHelper = new TalkDatabase(getContext(), user);
        }
    }


    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USERS:
                return "vnd.android.cursor.dir/vnd.pepper.users";
            case USERS_ID:
                return "vnd.android.cursor.item/vnd.pepper.users";

            case GROUPS:
                return "vnd.android.cursor.dir/vnd.pepper.groups";
            case GROUPS_ID:
                return "vnd.android.cursor.item/vnd.pepper.groups";

            case TOPICS:
                return "vnd.android.cursor.dir/vnd.pepper.topics";
            case TOPICS_ID:
                return "vnd.android.cursor.item/vnd.pepper.topics";

            case CONVERSATIONS:
            case CONVERSATIONS_JOIN_USER_ID:
            case CONVERSATIONS_JOIN_TOPIC_ID:
                return "vnd.android.cursor.dir/vnd.pepper.conversations";
            case CONVERSATIONS_USER_TOPIC:
            case CONVERSATIONS_JOIN_USER_TOPIC:
                return "vnd.android.cursor.item/vnd.pepper.conversations";

            case MESSAGES:
            case MESSAGES_USER:
            case MESSAGES_STATE:
            case MESSAGES_USER_TOPIC:
            case MESSAGES_USER_TOPIC_STATE:
            case MESSAGES_USER_TOPIC_JOIN_USER:
                return "vnd.android.cursor.dir/vnd.pepper.messages";
            case MESSAGES_ID:
                return "vnd.android.cursor.item/vnd.pepper.messages";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The expanded selection is used here, so query is the only entry point that accepts the
        // join and state paths; the caller's selection and arguments are added on top of the uri's
        // own conditions.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        // Any non-empty distinct query parameter turns on DISTINCT: ?distinct=1 gives true, while
        // ?distinct= or a missing parameter gives false.
        boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));
        Cursor cursor = builder
                .where(selection, selectionArgs)
                .query(db, distinct, projection, sortOrder, null);
        Context context = getContext();
        if (null != context) {
            // Attaching the uri lets observers of the cursor hear the notifyChange calls that
            // insert, update and delete send for that uri.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        final boolean syncToNetwork = !TalkContract.hasCallerIsSyncAdapterParameter(uri);

        Uri result;

        switch (match) {
            case USERS:
                db.insertOrThrow("users", null, values);
                notifyChange(uri);
                // The returned uri is built from the key column in values, and each table below
                // follows the same pattern: user_id, group_id, both conversation ids, message_uuid
                // or topic_id. A missing key gives null from getAsString, which is passed to the
                // builder as null.
                result = AbstractTalkContract.Users.with(getContext()).buildUserUri(values.getAsString("user_id"));
                break;

            case GROUPS:
                db.insertOrThrow("groups", null, values);
                notifyChange(uri);
                result = AbstractTalkContract.Groups.with(getContext()).buildGroupUri(values.getAsString("group_id"));
                break;

            case CONVERSATIONS:
                db.insertOrThrow("conversations", null, values);
                notifyChange(uri);
                result = AbstractTalkContract.Conversations.with(getContext()).
                        buildConversationUserTopicUri(
                                values.getAsString("conversation_user_id"),
                                values.getAsString("conversation_topic_id"));
                break;

            case MESSAGES:
                db.insertOrThrow("messages", null, values);
                notifyChange(uri);
                result = AbstractTalkContract.Messages.with(getContext()).
                        buildMessageUri(values.getAsString("message_uuid"));
                break;

            case TOPICS:
                db.insertOrThrow("topics", null, values);
                notifyChange(uri);
                result = AbstractTalkContract.Topics.with(getContext()).
                        buildTopicUri(values.getAsString("topic_id"));
                break;

            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int result;
        Uri baseUri = DataUtils.getBaseContentUri(getContext());
        // Deleting the base content uri drops the whole database
        boolean dropTables = uri.equals(baseUri);
        if (dropTables) {
            deleteDatabase();
            notifyChange(uri);
            // Reports one affected row for the drop, however many rows were actually removed.
            result = 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Other paths delete through buildSimpleSelection, so as with update the join and
            // message filter paths throw; the result is the count of deleted rows.
            SelectionBuilder builder = buildSimpleSelection(uri);
            result = builder.where(selection, selectionArgs).delete(db);
            notifyChange(uri);
        }
        return result;
    }

    /**
     * Every write path reports through here. A uri carrying the sync-adapter caller parameter
     * changes data without notifying observers. Passing null as the observer leaves no observer
     * excluded from the notification.
     */
    private void notifyChange(Uri uri) {
        if (!TalkContract.hasCallerIsSyncAdapterParameter(uri)) {
            Context context = getContext();
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USERS: {
                return builder.table("users");
            }
            case USERS_ID: {
                final String id = AbstractTalkContract.Users.with(getContext()).getUserId(uri);
                return builder.table("users").where("user_id=?", id);
            }

            case GROUPS: {
                return builder.table("groups");
            }
            case GROUPS_ID: {
                final String id = AbstractTalkContract.Groups.with(getContext()).getGroupId(uri);
                return builder.table("groups").where("group_id=?", id);
            }

            case CONVERSATIONS: {
                return builder.table("conversations");
            }
            // Conversations have no single-id path. A row is addressed by the user id and topic id
            // taken from the uri, and both conditions are applied.
            case CONVERSATIONS_USER_TOPIC: {
                String[] pairs = AbstractTalkContract.Conversations.with(getContext()).getConversationUserIdAndTopicId(uri);
                return builder.table("conversations")
                        .mapToTable("_id", "conversations")
                        .where("conversation_user_id=?", pairs[0])
                        .where("conversation_topic_id=?", pairs[1]);
            }

            case TOPICS: {
                return builder.table("topics");
            }
            case TOPICS_ID: {
                final String id = AbstractTalkContract.Topics.with(getContext()).getTopicId(uri);
                return builder.table("topics").where("topic_id=?", id);
            }

            case MESSAGES: {
                return builder.table("messages");
            }
            case MESSAGES_ID: {
                final String uuid = AbstractTalkContract.Messages.with(getContext()).getMessageId(uri);
                return builder.table("messages").where("message_uuid=?", uuid);
            }


            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Selection for query, covering the join and filter paths as well. The join cases LEFT JOIN
     * conversations to users and to groups on the same conversation_user_id. Each row therefore
     * carries user columns or group columns depending on which table holds that id, with nulls for
     * the other, and conversations with no match are still returned.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case USERS: {
                return builder.table("users");
            }
            case USERS_ID: {
                final String id = AbstractTalkContract.Users.with(getContext()).getUserId(uri);
                return builder.table("users").where("user_id=?", id);
            }

            case GROUPS: {
                return builder.table("groups");
            }
            case GROUPS_ID: {
                final String id = AbstractTalkContract.Groups.with(getContext()).getGroupId(uri);
                return builder.table("groups").where("group_id=?", id);
            }

            case CONVERSATIONS: {
                return builder
                        .table("conversations"
                                + " LEFT OUTER JOIN users ON user_id=conversation_user_id"
                                + " LEFT JOIN groups ON group_id=conversation_user_id"
                                + " LEFT JOIN topics ON topic_id=conversation_topic_id")
                        .mapToTable("_id", "conversations")
                        .mapToTable("_id", "users")
                        .mapToTable("_id", "groups")
                        .mapToTable("_id", "topics");
            }
            case CONVERSATIONS_USER_TOPIC: {
                String[] pairs = AbstractTalkContract.Conversations.with(getContext()).getConversationUserIdAndTopicId(uri);
                // Unlike the join path below, this reads the conversations table alone, so only
                // conversation columns come back for the user and topic pair.
                return builder.table("conversations")
                        .mapToTable("_id", "conversations")
                        .where("conversation_user_id=?", pairs[0])
                        .where("conversation_topic_id=?", pairs[1]);
            }
            case CONVERSATIONS_JOIN_TOPIC_ID: {
                // Lists the conversations of one topic together with their user, group and topic
                // columns.
                String id = AbstractTalkContract.Conversations.with(getContext()).getConversationJoinTopicId(uri);
                return builder.table("conversations"
                        + " LEFT OUTER JOIN users ON user_id=conversation_user_id"
                        + " LEFT JOIN groups ON group_id=conversation_user_id"
                        + " LEFT JOIN topics ON topic_id=conversation_topic_id")
                        .mapToTable("_id", "users")
                        .mapToTable("_id", "groups")
                        .mapToTable("_id", "topics")
                        .where("conversation_topic_id=?", id);
            }
            case CONVERSATIONS_JOIN_USER_ID: {
                // Lists the conversations of one user or group id, with the same three joins as
                // the other join paths.
                String id = AbstractTalkContract.Conversations.with(getContext()).getConversationJoinUserId(uri);
                return builder.table("conversations"
                        + " LEFT OUTER JOIN users ON user_id=conversation_user_id"
                        + " LEFT JOIN groups ON group_id=conversation_user_id"
                        + " LEFT JOIN topics ON topic_id=conversation_topic_id")
                        .mapToTable("_id", "conversations")
                        .mapToTable("_id", "users")
                        .mapToTable("_id", "groups")
                        .mapToTable("_id", "topics")
                        .where("conversation_user_id=?", id);
            }
            case CONVERSATIONS_JOIN_USER_TOPIC: {
                String[] pairs = AbstractTalkContract.Conversations.with(getContext()).getConversationJoinUserIdAndTopicId(uri);
                return builder.table("conversations"
                        + " LEFT OUTER JOIN users ON user_id=conversation_user_id"
                        + " LEFT JOIN groups ON group_id=conversation_user_id"
                        + " LEFT JOIN topics ON topic_id=conversation_topic_id")
                        .mapToTable("_id", "conversations")
                        .mapToTable("_id", "users")
                        .mapToTable("_id", "groups")
                        .mapToTable("_id", "topics")
                        .where("conversation_user_id=?", pairs[0])
                        .where("conversation_topic_id=?", pairs[1]);
            }

            case TOPICS: {
                return builder.table("topics");
            }
            case TOPICS_ID: {
                final String id = AbstractTalkContract.Topics.with(getContext()).getTopicId(uri);
                return builder.table("topics").where("topic_id=?", id);
            }

            case MESSAGES: {
                return builder.table("messages");
            }
            case MESSAGES_STATE: {
                // Keeps messages whose message_state is at most the state read from the uri, so a
                // single state value also selects every state ordered below it.
                String state = AbstractTalkContract.Messages.with(getContext()).getMessageState(uri);
                return builder.table("messages")
                        .where("message_state<=?", state);
            }
            case MESSAGES_ID: {
                String uuid = AbstractTalkContract.Messages.with(getContext()).getMessageId(uri);
                return builder.table("messages")
                        .mapToTable("_id", "messages")
                        .where("message_uuid=?", uuid);
            }
            case MESSAGES_USER_TOPIC: {
                // pairs[0] is the participant id and pairs[1] the topic id, both read from the uri
                // by the contract; they are matched against message_participant and
                // message_topic_id.
                String[] pairs = AbstractTalkContract.Messages.with(getContext()).getMessageUserAndTopicId(uri);

                if (Utils.isGroupId(pairs[0])) {
                    return builder.table("messages")
                            .mapToTable("_id", "messages")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1]);
                } else {

                    return builder
                            .table("messages")
                            .mapToTable("_id", "messages")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1]);
                }
            }
            case MESSAGES_USER_TOPIC_STATE: {
                // Combines the participant and topic filter with the message_state upper bound
                // read from the same uri.
                String[] pairs = AbstractTalkContract.Messages.with(getContext()).getMessageUserAndTopicId(uri);
                String state = AbstractTalkContract.Messages.with(getContext()).getMessageUserTopicState(uri);
                if (Utils.isGroupId(pairs[0])) {
                    return builder
                            .table("messages")
                            .mapToTable("_id", "messages")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1])
                            .where("message_state<=?", state);
                } else {
                    return builder
                            .table("messages")
                            .mapToTable("_id", "messages")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1])
                            .where("message_state<=?", state);
                }
            }

            case MESSAGES_USER_TOPIC_JOIN_USER: {
                // Messages of one participant and topic, each LEFT JOINed to the users row of its
                // message_from sender; a message whose sender has no users row keeps null user
                // columns.
                String[] pairs = AbstractTalkContract.Messages.with(getContext()).getMessageParticipantAndTopicIdJoinUser(uri);

                if (Utils.isGroupId(pairs[0])) {
                    return builder
                            .table("messages LEFT JOIN users" +
                                    " ON user_id=message_from")
                            .mapToTable("_id", "messages")
                            .mapToTable("_id", "users")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1]);
                } else {
                    return builder
                            .table("messages LEFT JOIN users" +
                                    " ON user_id=message_from")
                            .mapToTable("_id", "messages")
                            .mapToTable("_id", "users")
                            .where("message_participant=?", pairs[0])
                            .where("message_topic_id=?", pairs[1]);
                }
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
}
