/*
 * Column positions and the projection for a query over message rows that also carry user columns,
 * ordered oldest first by message timestamp. Each index constant names the position of its column
 * in PROJECTION. MESSAGE_DATE reads a computed column rather than a stored one.
 */
package com.solnevex.peppertalk.ui;

interface MessageQuery {
    int _TOKEN = 20;

    String SORT = "message_timestamp ASC";

    int ID = 0;
    int MESSAGE_UUID = 1;
    int MESSAGE_FROM = 2;
    int MESSAGE_TO = 3;
    int MESSAGE_STATE = 4;
    int MESSAGE_PARTICIPANT = 5;
    int MESSAGE_TEXT = 6;
    int MESSAGE_DATA = 7;
    int MESSAGE_TIMESTAMP = 8;
    int MESSAGE_TYPE = 9;
    int MESSAGE_TOPIC_ID = 10;
    int MESSAGE_SYSTEM = 11;
    int MESSAGE_DELIVERED_TO = 12;
    int MESSAGE_READ_BY = 13;
    int MESSAGE_SNAPSHOT = 14;
    /**
     * The column is computed in SQL: the millisecond timestamp is divided by 1000 because SQLite's
     * 'unixepoch' modifier expects seconds, and date() returns a local YYYY-MM-DD string.
     */
    int MESSAGE_DATE = 15;


    int USER_ID = 16;
    int USER_NAME = 17;
    int USER_PHONE = 18;
    int USER_IMAGE = 19;
    int USER_ONLINE = 20;

    int USER_MUTED_PARTICIPANTS = 21;
    int USER_BLOCKED_PARTICIPANTS = 22;
    int USER_LAST_TIMESTAMP = 23;

    /**
     * Entry order must match the index constants, so inserting a column shifts every later index;
     * for example "user_id" is the seventeenth entry, hence USER_ID = 16.
     */
    String[] PROJECTION = {
            "_id",
            "message_uuid",
            "message_from",
            "message_to",
            "message_state",
            "message_participant",
            "message_text",
            "message_data",
            "message_timestamp",
            "message_type",
            "message_topic_id",
            "message_system",
            "message_delivered_to",
            "message_read_by",
            "message_snapshot",
            "date(message_timestamp/1000, 'unixepoch', 'localtime') AS message_date",
            "user_id",
            "user_name",
            "user_phone",
            "user_image",
            "user_online",
            "user_muted_participants",
            "user_blocked_participants",
            "user_last_timestamp"
    };
}
