/*
 * Defines the content-provider contract for five tables. Each table has a column-name interface
 * with cursor index constants and projections, plus a public class that builds and parses its
 * content URIs. Each table class is a lazily created singleton obtained through with(Context),
 * holding an application context. Every URI it builds starts from
 * DataUtils.getBaseContentUri(context) followed by that table's top-level path. Builders and
 * getters come in matching pairs: a getter reads fixed path-segment positions, so it only works on
 * URIs produced by its matching builder. ConversationQuery adds indices for a projection spanning
 * conversation, user, group and topic columns.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.List;

public abstract class AbstractTalkContract {

    /**
     * Marks the join variants of URIs. Its extra segment shifts every later id one position to the
     * right, which is why join getters read indices 3 and 5 instead of 2 and 4.
     */
    private static final String JOIN = "join";

    private static final String PATH_USERS = "users";

    private static final String PATH_GROUPS = "groups";

    private static final String PATH_MESSAGES = "messages";

    private static final String PATH_CONVERSATIONS = "conversations";

    private static final String PATH_TOPICS = "topics";

    public static final String QUERY_PARAMETER_DISTINCT = "distinct";

    /**
     * The five first path segments the table classes append to the base URI. JOIN is not listed
     * because it only ever follows one of these.
     */
    public static final String[] TOP_LEVEL_PATHS = {PATH_USERS, PATH_GROUPS, PATH_MESSAGES,
    PATH_CONVERSATIONS, PATH_TOPICS};

    /**
     * Returns a new Uri with caller_is_syncadapter=true appended, reusing the query key
     * ContactsContract defines. The argument is left unchanged because android.net.Uri is
     * immutable.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Only the exact value "true" counts. A missing parameter yields null and TextUtils.equals
     * then returns false, as it does for "1" or "TRUE".
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    /**
     * Builds and parses URIs of the form {base}/users/{userId}. Implementing the column interfaces
     * makes constants such as Users.USER_NAME, Users.PROJECTION and Users._ID reachable through
     * this class.
     */
    public static class Users implements UserColumns, BaseColumns, SyncColumns {

        /**
         * MIME types in Android's cursor convention: the dir type describes a set of rows, the
         * item type a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pepper.users";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pepper.users";

        /**
         * Evaluates to "user_name ASC", an ORDER BY fragment usable directly as a sortOrder
         * argument.
         */
        public static final String DEFAULT_SORT = USER_NAME + " ASC";

        static Users singleton = null;

        /**
         * Static, so one context is shared by all callers for as long as the class stays loaded:
         * the application's, so no Activity is kept.
         */
        static Context context;

        /**
         * The first call creates the instance from c's application context. Later calls return
         * that instance and ignore c entirely. A null c on the first call throws
         * NullPointerException from getApplicationContext.
         */
        public static Users with(Context c) {
            if (singleton == null)
                synchronized (Users.class) {
                    singleton = new Users(c);
                }
            return singleton;
        }

        private Users(Context c) {
            context = c.getApplicationContext();
        }

        public Uri getContentUri() {
            return DataUtils.getBaseContentUri(context).buildUpon().appendPath(PATH_USERS).build();
        }

        /**
         * appendPath encodes userId as a single segment, so a '/' inside an id is escaped rather
         * than adding segments. For example, id 42 gives {base}/users/42.
         */
        public Uri buildUserUri(String userId) {

            final Uri contentUri = getContentUri();
            return contentUri.buildUpon().appendPath(userId).build();
        }

        /**
         * Segment 1 holds the id only when the base URI adds no path of its own: {base}/users/42
         * then yields segments [users, 42]. A URI with fewer than two segments throws
         * IndexOutOfBoundsException.
         */
        public String getUserId(Uri uri){
            final List<String> pathSegments = uri.getPathSegments();
            return pathSegments.get(1);
        }

    }

    /**
     * Column names of the users table plus their positions in PROJECTION. Each INDEX_ constant
     * must equal its column's position there, so adding or reordering a column means updating
     * both.
     */
    interface UserColumns {

        /** {@code user_id} represent user id. */
        public static final String USER_ID = "user_id";

        /** {@code user_name} represent user name. */
        public static final String USER_NAME = "user_name";

        /** {@code user_phone} represent user phone. */
        public static final String USER_PHONE = "user_phone";

        /** {@code user_image} represent user image url. */
        public static final String USER_IMAGE = "user_image";

        /** {@code user_online} represent user online. */
        public static final String USER_ONLINE = "user_online";

        /** {@code user_muted_participants} represent user muted participants. */
        public static final String USER_MUTED_PARTICIPANTS = "user_muted_participants";

        /** {@code user_blocked_participants} represent user blocked participants. */
        public static final String USER_BLOCKED_PARTICIPANTS = "user_blocked_participants";

        /** {@code user_last_timestamp} represent user last timestamp for database. */
        public static final String USER_LAST_TIMESTAMP = "user_last_timestamp";

        public final static int _TOKEN = 18;
        public final static int INDEX_ID = 0;
        public final static int INDEX_USER_ID = 1;
        public final static int INDEX_USER_NAME = 2;
        public final static int INDEX_USER_PHONE = 3;
        public final static int INDEX_USER_IMAGE = 4;
        public final static int INDEX_USER_ONLINE = 5;
        public final static int INDEX_USER_MUTED_PARTICIPANTS = 6;
        public final static int INDEX_USER_BLOCKED_PARTICIPANTS = 7;
        public final static int INDEX_USER_LAST_TIMESTAMP = 8;

        /**
         * A prefix of PROJECTION, so INDEX_ID and INDEX_USER_ID apply to cursors from either
         * array. Higher indices go past this projection's two columns.
         */
        static final String[] PROJECTION_SINGLE = { BaseColumns._ID, USER_ID };

        static final String[] PROJECTION = { BaseColumns._ID , USER_ID ,
                USER_NAME , USER_PHONE ,
                USER_IMAGE , USER_ONLINE ,
                USER_MUTED_PARTICIPANTS , USER_BLOCKED_PARTICIPANTS ,
                USER_LAST_TIMESTAMP};

    }

    /**
     * Same shape as Users, with URIs of the form {base}/groups/{groupId}. Its context is an
     * instance field, set once by the constructor.
     */
    public static class Groups implements GroupColumns, SyncColumns, BaseColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pepper.groups";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pepper.groups";

        public static final String DEFAULT_SORT = GROUP_NAME + " ASC";

        static Groups singleton = null;

        Context context;

        /**
         * As in Users, only the first call's context is used and later arguments are ignored.
         */
        public static Groups with(Context c) {
            if (singleton == null)
                synchronized (Groups.class) {
                    singleton = new Groups(c);
                }
            return singleton;
        }

        private Groups(Context context) {
            this.context = context.getApplicationContext();
        }

        public Uri getContentUri() {
            return DataUtils.getBaseContentUri(context).buildUpon().appendPath(PATH_GROUPS).build();
        }

        /**
         * For example, groupId g1 gives {base}/groups/g1, and getGroupId reads g1 back from
         * segment 1 under the same no-base-path condition as Users.
         */
        public Uri buildGroupUri(String groupId) {

            final Uri contentUri = getContentUri();
            return contentUri.buildUpon().appendPath(groupId).build();
        }

        public String getGroupId(Uri uri){
            final List<String> pathSegments = uri.getPathSegments();
            return pathSegments.get(1);
        }
    }

    /**
     * INDEX_ constants follow PROJECTION's order, from 0 for _ID through 6 for GROUP_TYPE. Both
     * must change together.
     */
    interface GroupColumns {

        String GROUP_ID = "group_id";

        String GROUP_NAME = "group_name";

        String GROUP_OWNER = "group_owner";

        String GROUP_MEMBERS = "group_members";

        String GROUP_IMAGE = "group_image";

        String GROUP_TYPE = "group_type";

        public final static int _TOKEN = 19;

        public final static int INDEX_ID = 0;
        public final static int INDEX_GROUP_ID = 1;
        public final static int INDEX_GROUP_NAME = 2;
        public final static int INDEX_GROUP_OWNER = 3;
        public final static int INDEX_GROUP_MEMBERS = 4;
        public final static int INDEX_GROUP_IMAGE = 5;
        public final static int INDEX_GROUP_TYPE = 6;

        /**
         * A prefix of PROJECTION, so the first three INDEX_ constants stay valid against it.
         */
        static final String[] PROJECTION_SINGLE = { BaseColumns._ID,
                GROUP_ID,
                GROUP_NAME
        };

        static final String[] PROJECTION = { BaseColumns._ID,
                GROUP_ID,
                GROUP_NAME,
                GROUP_OWNER,
                GROUP_MEMBERS,
                GROUP_IMAGE,
                GROUP_TYPE
        };
    }

    /**
     * Builds message URIs in five shapes, each parsed by a getter that reads fixed segments:
     * {base}/messages/{id}, messages/users/{u}/topics/{t}, its join variant, and two state forms
     * that end with an integer.
     */
    public static class Messages implements MessageColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pepper.messages";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pepper.messages";

        /**
         * Timestamps sort ascending, so the oldest message comes first.
         */
        public static final String DEFAULT_SORT = MESSAGE_TIMESTAMP + " ASC";

        static Messages singleton = null;

        Context context;

        /**
         * Because getApplicationContext runs on every call, a null c throws here on every call,
         * not only the first.
         */
        public static Messages with(Context c) {
            if (singleton == null)
                synchronized (Messages.class) {
                    singleton = new Messages(c);
                }
            // Unlike the other tables, each call replaces the stored context, so the shared
            // instance uses the latest caller's application context.
            singleton.context = c.getApplicationContext();
            return singleton;
        }

        private Messages(Context c) {
            this.context = c.getApplicationContext();
        }

        /**
         * Uses whichever context the most recent with call stored.
         */
        public Uri getContentUri() {
            return DataUtils.getBaseContentUri(context).buildUpon().appendPath(PATH_MESSAGES).build();
        }

        public Uri buildMessageUri(String messageId) {
            return getContentUri().buildUpon().appendPath(messageId).build();
        }

        /**
         * Reads segment 1 without checking that it isn't users, join or state, so the URI's shape
         * must be matched before calling.
         */
        public String getMessageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Segments are [messages, users, u, topics, t], putting the user id at 2 and the topic id
         * at 4, the positions getMessageUserAndTopicId reads.
         */
        public Uri buildMessageUserTopic(String userId, String topicId) {
            return getContentUri().buildUpon().appendPath(PATH_USERS)
                    .appendPath(userId)
                    .appendPath(PATH_TOPICS)
                    .appendPath(topicId)
                    .build();
        }

        /**
         * JOIN moves the ids to positions 3 and 5: [messages, join, users, p, topics, t].
         */
        public Uri buildMessageParticipantTopicJoinUser(String participantId, String topicId) {
            return getContentUri().buildUpon().appendPath(JOIN).appendPath(PATH_USERS)
                    .appendPath(participantId)
                    .appendPath(PATH_TOPICS)
                    .appendPath(topicId)
                    .build();
        }

        /**
         * Appends state/{n} after the user-topic path, putting n at segment 6. The int is written
         * as decimal text, so 3 gives .../topics/t/state/3.
         */
        public Uri buildMessageUserTopicState(String userId, String topicId, int lessThanState) {
            return buildMessageUserTopic(userId, topicId)
                    .buildUpon()
                    .appendPath("state")
                    .appendPath("" + lessThanState)
                    .build();
        }

        /**
         * The shorter form {base}/messages/state/{n} puts n at segment 2, where getMessageState
         * reads it.
         */
        public Uri buildMessageState(int lessThanState) {
            return getContentUri()
                    .buildUpon()
                    .appendPath("state")
                    .appendPath("" + lessThanState)
                    .build();
        }

        /**
         * Returns the number as text, not as an int.
         */
        public String getMessageState(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * getPathSegments returns decoded segments, so ids escaped by appendPath come back in
         * their original form.
         */
        public String[] getMessageUserAndTopicId(Uri uri) {
            String[] array = new String[2];
            array[0] = uri.getPathSegments().get(2);
            array[1] = uri.getPathSegments().get(4);
            return array;
        }

        public String[] getMessageParticipantAndTopicIdJoinUser(Uri uri) {
            String[] array = new String[2];
            array[0] = uri.getPathSegments().get(3);
            array[1] = uri.getPathSegments().get(5);
            return array;
        }

        /**
         * Segment 6 exists only on URIs from buildMessageUserTopicState. Shorter message URIs
         * throw IndexOutOfBoundsException.
         */
        public String getMessageUserTopicState(Uri uri) {
            return uri.getPathSegments().get(6);
        }
    }

    /**
     * INDEX_ constants follow PROJECTION's order from 0 to 14, so reordering either one breaks
     * every cursor read that uses them.
     */
    interface MessageColumns {

        public static final String MESSAGE_UUID = "message_uuid";

        public static final String MESSAGE_FROM = "message_from";

        public static final String MESSAGE_TO = "message_to";

        public static final String MESSAGE_STATE = "message_state";

        public static final String MESSAGE_PARTICIPANT = "message_participant";

        public static final String MESSAGE_TEXT = "message_text";

        public static final String MESSAGE_DATA = "message_data";

        public static final String MESSAGE_TIMESTAMP = "message_timestamp";

        public static final String MESSAGE_TYPE = "message_type";

        public static final String MESSAGE_TOPIC_ID = "message_topic_id";

        public static final String MESSAGE_SYSTEM= "message_system";

        public static final String MESSAGE_DELIVERED_TO= "message_delivered_to";

        public static final String MESSAGE_READ_BY= "message_read_by";

        public static final String MESSAGE_SNAPSHOT= "message_snapshot";

        public final static int _TOKEN = 20;

        public final static int INDEX_ID = 0;
        public final static int INDEX_MESSAGE_UUID = 1;
        public final static int INDEX_MESSAGE_FROM = 2;
        public final static int INDEX_MESSAGE_TO = 3;
        public final static int INDEX_MESSAGE_STATE = 4;
        public final static int INDEX_MESSAGE_PARTICIPANT = 5;
        public final static int INDEX_MESSAGE_TEXT = 6;
        public final static int INDEX_MESSAGE_DATA = 7;
        public final static int INDEX_MESSAGE_TIMESTAMP = 8;
        public final static int INDEX_MESSAGE_TYPE = 9;
        public final static int INDEX_MESSAGE_TOPIC_ID = 10;
        public final static int INDEX_MESSAGE_SYSTEM = 11;
        public final static int INDEX_MESSAGE_DELIVERED_TO = 12;
        public final static int INDEX_MESSAGE_READ_BY = 13;
        public final static int INDEX_MESSAGE_SNAPSHOT = 14;


        /**
         * The first six PROJECTION columns in the same order, so indices 0 to 5 apply to either
         * array.
         */
        static final String[] PROJECTION_SINGLE = { BaseColumns._ID,
                MESSAGE_UUID,
                MESSAGE_FROM,
                MESSAGE_TO,
                MESSAGE_STATE,
                MESSAGE_PARTICIPANT
        };

        static final String[] PROJECTION = { BaseColumns._ID,
                MESSAGE_UUID,
                MESSAGE_FROM,
                MESSAGE_TO,
                MESSAGE_STATE,
                MESSAGE_PARTICIPANT,
                MESSAGE_TEXT,
                MESSAGE_DATA,
                MESSAGE_TIMESTAMP,
                MESSAGE_TYPE,
                MESSAGE_TOPIC_ID,
                MESSAGE_SYSTEM,
                MESSAGE_DELIVERED_TO,
                MESSAGE_READ_BY,
                MESSAGE_SNAPSHOT };
    }

    /**
     * Offers a plain user-topic URI and three join forms. Every join form carries JOIN at segment
     * 1 and a table name at segment 2, so its first id sits at segment 3.
     */
    public static class Conversations implements ConversationColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pepper.conversations";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pepper.conversations";

        /**
         * Timestamps sort descending, so the most recent conversation comes first.
         */
        public static final String DEFAULT_SORT = CONVERSATION_TIMESTAMP + " DESC";

        static Conversations singleton = null;

        Context context;

        public static Conversations with(Context c) {
            if (singleton == null)
                synchronized (Conversations.class) {
                    singleton = new Conversations(c);
                }
            return singleton;
        }

        private Conversations(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Yields {base}/conversations. Every builder below starts from this URI.
         */
        public Uri getContentUri() {
            return DataUtils.getBaseContentUri(context).buildUpon().appendPath(PATH_CONVERSATIONS).build();
        }

        public Uri buildConversationUserTopicUri(String userId, String topicId) {
            return getContentUri().buildUpon().appendPath(PATH_USERS)
                    .appendPath(userId)
                    .appendPath(PATH_TOPICS)
                    .appendPath(topicId)
                    .build();
        }

        /**
         * Reads [conversations, users, u, topics, t] at positions 2 and 4.
         */
        public String[] getConversationUserIdAndTopicId(Uri uri) {
            String[] array = new String[2];
            array[0] = uri.getPathSegments().get(2);
            array[1] = uri.getPathSegments().get(4);
            return array;
        }

        public Uri buildConversationJoinUserTopic(String participantId, String topicId) {
            return getContentUri().buildUpon().appendPath(JOIN).appendPath(PATH_USERS)
                    .appendPath(participantId)
                    .appendPath(PATH_TOPICS)
                    .appendPath(topicId)
                    .build();
        }

        /**
         * The JOIN segment shifts both ids right by one, to positions 3 and 5.
         */
        public String[] getConversationJoinUserIdAndTopicId(Uri uri) {
            String[] array = new String[2];
            array[0] = uri.getPathSegments().get(3);
            array[1] = uri.getPathSegments().get(5);
            return array;
        }

        public Uri buildConversationJoinUser(String participantId) {
            return getContentUri().buildUpon().appendPath(JOIN).appendPath(PATH_USERS)
                    .appendPath(participantId).build();
        }

        /**
         * Reads the same segment as getConversationJoinTopicId, so it cannot tell a user join from
         * a topic join. Only segment 2, users or topics, distinguishes them.
         */
        public String getConversationJoinUserId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        public Uri buildConversationJoinTopic(String topicId) {
            return getContentUri().buildUpon().appendPath(JOIN).appendPath(PATH_TOPICS)
                    .appendPath(topicId).build();
        }

        /**
         * Returns whatever is at segment 3, so the URI must be known to come from
         * buildConversationJoinTopic.
         */
        public String getConversationJoinTopicId(Uri uri) {
            return uri.getPathSegments().get(3);
        }
    }

    /**
     * INDEX_ constants follow PROJECTION's order from 0 to 5.
     */
    interface ConversationColumns {
        String CONVERSATION_USER_ID = "conversation_user_id";

        String CONVERSATION_TOPIC_ID = "conversation_topic_id";

        String CONVERSATION_UN_READ = "conversation_un_read";

        String CONVERSATION_LAST_MESSAGE_ID = "conversation_last_message_id";

        String CONVERSATION_TIMESTAMP = "conversation_timestamp";

        public final static int _TOKEN = 21;
        public final static int INDEX_ID = 0;
        public final static int INDEX_CONVERSATION_USER_ID = 1;
        public final static int INDEX_CONVERSATION_TOPIC_ID = 2;
        public final static int INDEX_CONVERSATION_UN_READ = 3;
        public final static int INDEX_CONVERSATION_LAST_MESSAGE_ID = 4;
        public final static int INDEX_CONVERSATION_TIMESTAMP = 5;

        /**
         * The first four PROJECTION columns, so indices 0 to 3 work with either array.
         */
        static final String[] PROJECTION_SINGLE =
                new String[] { BaseColumns._ID,
                        CONVERSATION_USER_ID,
                        CONVERSATION_TOPIC_ID,
                        CONVERSATION_UN_READ
                };

        static final String[] PROJECTION = { BaseColumns._ID,
                CONVERSATION_USER_ID,
                CONVERSATION_TOPIC_ID,
                CONVERSATION_UN_READ,
                CONVERSATION_LAST_MESSAGE_ID,
                CONVERSATION_TIMESTAMP
        };

    }

    /**
     * Handles {base}/topics/{id} and {base}/topics/users/{u}. The topic id is at segment 1 in the
     * first form, the user id at segment 2 in the second.
     */
    public static class Topics implements TopicColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pepper.topics";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pepper.topics";

        /**
         * Newest topic first, by descending timestamp.
         */
        public static final String DEFAULT_SORT = TOPIC_TIMESTAMP + " DESC";

        static Topics singleton = null;

        Context context;

        public static Topics with(Context c) {
            if (singleton == null)
                synchronized (Topics.class) {
                    singleton = new Topics(c);
                }
            return singleton;
        }

        private Topics(Context context) {
            this.context = context.getApplicationContext();
        }

        public Uri getContentUri() {
            return DataUtils.getBaseContentUri(context).buildUpon()
                    .appendPath(PATH_TOPICS)
                    .build();
        }

        public Uri buildTopicUri(String topicId) {
            return getContentUri().buildUpon()
                    .appendPath(topicId)
                    .build();
        }

        public Uri buildTopicUserUri(String userId) {
            return getContentUri().buildUpon()
                    .appendPath(PATH_USERS)
                    .appendPath(userId)
                    .build();
        }

        /**
         * On a plain topic URI this throws IndexOutOfBoundsException, because only two segments
         * exist.
         */
        public String getUserId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads segment 1 without checking the shape: on {base}/topics/users/u it returns the
         * literal users. Match the URI before calling.
         */
        public String getTopicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Unread comes before last message id here (indices 3 and 4), the reverse of their order in
     * ConversationQuery.
     */
    interface TopicColumns {
        String TOPIC_ID = "topic_id";

        String TOPIC_TITLE = "topic_title";

        String TOPIC_UNREAD = "topic_unread";

        String TOPIC_LAST_MESSAGE_ID = "topic_last_message_id";

        String TOPIC_TIMESTAMP = "topic_timestamp";

        public final static int _TOKEN = 22;
        public final static int INDEX_ID = 0;
        public final static int INDEX_TOPIC_ID = 1;
        public final static int INDEX_TOPIC_TITLE = 2;
        public final static int INDEX_TOPIC_UNREAD = 3;
        public final static int INDEX_TOPIC_LAST_MESSAGE_ID = 4;
        public final static int INDEX_TOPIC_TIMESTAMP = 5;

        static final String[] PROJECTION_SINGLE = { BaseColumns._ID,
                TOPIC_ID,
                TOPIC_TITLE
        };

        static final String[] PROJECTION = { BaseColumns._ID,
                TOPIC_ID,
                TOPIC_TITLE,
                TOPIC_UNREAD,
                TOPIC_LAST_MESSAGE_ID,
                TOPIC_TIMESTAMP
        };
    }

    /**
     * Every table class implements this, yet no PROJECTION array in this contract includes
     * UPDATED. It has to be requested explicitly to be read from a cursor.
     */
    public interface SyncColumns {
        /** Last time this entry was updated or synchronized. */
        String UPDATED = "updated";
    }

    /**
     * Column positions for the PROJECTION below, which lists conversation columns first, then
     * user, group and topic columns. Each constant must equal its column's position in that array.
     */
    public interface ConversationQuery {
        public static final String SORT = ConversationColumns.CONVERSATION_TIMESTAMP + " DESC";

        /**
         * Same value, 21, as ConversationColumns._TOKEN.
         */
        public final static int _TOKEN = 21;
        public final static int _ID = 0;
        /**
         * User columns start at 6 because the six conversation columns occupy positions 0 to 5.
         */
        public final static int USER_ID = 6;
        public final static int USER_NAME = 7;
        public final static int USER_PHONE = 8;
        public final static int USER_IMAGE = 9;

        public final static int GROUP_ID = 10;
        public final static int GROUP_NAME = 11;
        public final static int GROUP_OWNER = 12;
        public final static int GROUP_MEMBERS = 13;
        public final static int GROUP_IMAGE = 14;

        /**
         * TOPIC_LAST_MESSAGE_ID is 17 and TOPIC_UNREAD 18, following this array rather than
         * TopicColumns, where unread is 3 and last message 4.
         */
        public final static int TOPIC_ID = 15;
        public final static int TOPIC_TITLE = 16;
        public final static int TOPIC_LAST_MESSAGE_ID = 17;
        public final static int TOPIC_UNREAD = 18;
        public final static int TOPIC_TIMESTAMP = 19;

        /**
         * These equal ConversationColumns' INDEX_CONVERSATION_ values because both projections
         * begin with the same six columns.
         */
        public final static int CONV_USER_ID = 1;
        public final static int CONV_TOPIC_ID = 2;
        public final static int CONV_UN_READ = 3;
        public final static int CONV_LAST_MESSAGE_ID = 4;
        public final static int CONV_TIMESTAMP = 5;

        /**
         * The columns come from four tables, so a cursor holding all of them has to come from a
         * joined query.
         */
        static final String[] PROJECTION = { BaseColumns._ID ,
                ConversationColumns.CONVERSATION_USER_ID ,
                ConversationColumns.CONVERSATION_TOPIC_ID ,
                ConversationColumns.CONVERSATION_UN_READ ,
                ConversationColumns.CONVERSATION_LAST_MESSAGE_ID ,
                ConversationColumns.CONVERSATION_TIMESTAMP ,
                UserColumns.USER_ID ,
                UserColumns.USER_NAME ,
                UserColumns.USER_PHONE ,
                UserColumns.USER_IMAGE ,
                GroupColumns.GROUP_ID,
                GroupColumns.GROUP_NAME,
                GroupColumns.GROUP_OWNER,
                GroupColumns.GROUP_MEMBERS,
                GroupColumns.GROUP_IMAGE,
                TopicColumns.TOPIC_ID,
                TopicColumns.TOPIC_TITLE,
                TopicColumns.TOPIC_LAST_MESSAGE_ID,
                TopicColumns.TOPIC_UNREAD,
                TopicColumns.TOPIC_TIMESTAMP };

    }
}
