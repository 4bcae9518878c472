/*
 * Defines one SQLite file per user and the schema of its five tables: users, groups, messages,
 * conversations and topics. The constructor builds the file path from the app files directory and
 * the user id, and stores that id in a static field that deleteDatabase later reads to find the
 * file to remove. The Tables interface holds the table names plus join expressions that attach
 * user, group and topic rows to messages and conversations through their text ids. onCreate makes
 * every table when the file is first opened, and onUpgrade changes nothing.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * Handles the database storage
 */
class TalkDatabase extends SQLiteOpenHelper {
    private static final String TAG = "PepperDatabase.class";
    /**
     * Database version
     */
    private static final int CUR_DATABASE_VERSION = 1;
    /*
        Database name
     */
    private static final String DATABASE_NAME = "com.esp_pepper_talk";
    private static final String FILE_DIR = "databases";
    /**
     * Static, so all instances share it: each construction overwrites it, and getUserId on any
     * instance returns the id passed to the most recent constructor.
     */
    private static String mUserId;
    private final Context mContext;

    public TalkDatabase(Context context,String user) {
        // The path is absolute and per user; for user "u42" it ends in
        // databases/com.esp_pepper_talk_u42.db under getFilesDir(). The helper compares
        // CUR_DATABASE_VERSION with the stored version to decide between onCreate and onUpgrade.
        super(context, context.getFilesDir() + File.separator + FILE_DIR +
                File.separator     + DATABASE_NAME + "_" + user + ".db", null, CUR_DATABASE_VERSION);

        mUserId  = user;
        mContext = context;
    }

    public String getUserId(){
        return mUserId;
    }


    interface Tables {
        String USERS = "users";
        String CONVERSATIONS = "conversations";
        String TOPICS = "topics";
        String MESSAGES = "messages";
        String GROUPS = "groups";
        /**
         * Lists messages with their sender's details by matching message_from to user_id. The LEFT
         * JOIN keeps messages that have no users row, with their user columns null.
         */
        String MESSAGES_JOIN_PARTICIPANTS = MESSAGES
                + " LEFT JOIN " + Tables.USERS + " ON " + "user_id"
                + "=" + "message_from";

        /**
         * conversation_user_id is matched against both user_id and group_id, so a conversation row
         * picks up columns from whichever of users or groups holds that id; the other table's
         * columns come back null.
         */
        String CONVERSATIONS_JOIN_PARTICIPANTS = CONVERSATIONS
                + " LEFT OUTER JOIN " + Tables.USERS + " ON " + "user_id"
                +"="+ "conversation_user_id"
                + " LEFT JOIN " + Tables.GROUPS + " ON " + "group_id"
                +"="+ "conversation_user_id";

        /**
         * Same as CONVERSATIONS_JOIN_PARTICIPANTS, plus the topic whose topic_id equals
         * conversation_topic_id, again null when no topic matches.
         */
        String CONVERSATIONS_JOIN_TOPICS_PARTICIPANTS = CONVERSATIONS
                + " LEFT OUTER JOIN " + Tables.USERS + " ON " + "user_id"
                +"="+ "conversation_user_id"
                + " LEFT JOIN " + Tables.GROUPS + " ON " + "group_id"
                +"="+ "conversation_user_id"
                + " LEFT JOIN " + Tables.TOPICS + " ON " + "topic_id"
                +"="+ "conversation_topic_id";
    }

    /**
     * Static queries to refer to Database tables Columns
     */
    private interface References {
        String USER_ID = "REFERENCES " + Tables.USERS + "(" + "user_id" + ")";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a foreign key, so the creation order can change freely. In users,
        // UNIQUE ON CONFLICT REPLACE makes an insert with an existing user_id delete the old row
        // and store the new one, which also gets a new _id.
        db.execSQL("CREATE TABLE " + Tables.USERS + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated" + " INTEGER NOT NULL,"
                + "user_id" + " TEXT NOT NULL,"
                + "user_name" + " TEXT,"
                + "user_phone" + " TEXT,"
                + "user_image" + " TEXT,"
                + "user_online" + " INTEGER DEFAULT 0,"
                + "user_last_timestamp" + " TEXT,"
                + "user_muted_participants" + " TEXT,"
                + "user_blocked_participants" + " TEXT,"
                
                + "UNIQUE (" + "user_id" + ") ON CONFLICT REPLACE)");

        // groups follows the same replace rule on group_id; group_owner and group_members are
        // required.
        db.execSQL("CREATE TABLE " + Tables.GROUPS + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated" + " INTEGER NOT NULL,"
                + "group_id" + " TEXT NOT NULL,"
                + "group_name" + " TEXT,"
                + "group_owner" + " TEXT NOT NULL,"
                + "group_members" + " TEXT NOT NULL,"
                + "group_image" + " TEXT,"
                + "group_type" + " INTEGER DEFAULT 0,"

                + "UNIQUE (" + "group_id" + ") ON CONFLICT REPLACE)");

        // messages, conversations and topics have no unique constraint on their text ids, so
        // repeated inserts of the same id add extra rows; callers choose between insert and update
        // themselves.
        db.execSQL("CREATE TABLE " + Tables.MESSAGES + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated" + " INTEGER NOT NULL,"
                + "message_uuid" + " TEXT NOT NULL,"
                + "message_topic_id" + " TEXT NOT NULL,"
                + "message_from" +" TEXT NOT NULL,"
                + "message_to" + " TEXT NOT NULL,"
                + "message_timestamp" + " TEXT NOT NULL,"
                + "message_state" + " INTEGER NOT NULL,"
                + "message_type" + " TEXT NOT NULL,"
                + "message_data" + " TEXT,"
                + "message_text" + " TEXT NOT NULL,"
                + "message_system" + " TEXT,"
                + "message_delivered_to" + " TEXT NOT NULL,"
                + "message_read_by" + " TEXT,"
                + "message_snapshot" + " TEXT NOT NULL, "
                + "message_participant" + " TEXT NOT NULL"+ " )");

        db.execSQL("CREATE TABLE " + Tables.CONVERSATIONS + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated" + " INTEGER NOT NULL,"
                + "conversation_user_id" + " TEXT NOT NULL,"
                + "conversation_topic_id" + " TEXT NOT NULL,"
                + "conversation_last_message_id" +" TEXT NOT NULL,"
                + "conversation_un_read" + " INTEGER NOT NULL DEFAULT 0,"
                + "conversation_timestamp" + " TEXT NOT NULL" + " )");

        db.execSQL("CREATE TABLE " + Tables.TOPICS + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated" + " INTEGER NOT NULL,"
                + "topic_id" + " TEXT NOT NULL,"
                + "topic_unread" + " INTEGER NOT NULL,"
                + "topic_last_message_id" +" TEXT NOT NULL,"
                + "topic_title" + " TEXT NOT NULL,"
                + "topic_timestamp" + " TEXT NOT NULL" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String dbPath = mContext.getFilesDir() + File.separator + FILE_DIR +
                File.separator + DATABASE_NAME;
        Log.d(TAG, dbPath);

        // No upgrade steps; only the database path is logged

    }

    /**
     * Deletes the file of the user whose database was opened last, under the files directory.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(context.getFilesDir() + File.separator + FILE_DIR +
                File.separator + DATABASE_NAME + "_" + mUserId + ".db");
    }

}
