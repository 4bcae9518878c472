/*
 * Defines the loader id, the newest-first sort on conversation_timestamp, and the column list for
 * the conversation query. Each int constant is the index of its column in PROJECTION, and the
 * adapter reads cursor columns through these constants. Adding, removing or reordering a name in
 * the array therefore means renumbering every constant after it, or the reads shift to the wrong
 * columns.
 */
package com.solnevex.peppertalk.ui;

interface ConversationQuery {
    /**
     * Loader id used by the fragment to start the query and to recognise its results.
     */
    int _TOKEN = 21;

    String SORT = "conversation_timestamp DESC";

    String[] PROJECTION = {
            "_id",
            "conversation_user_id",
            "conversation_topic_id",
            "conversation_un_read",
            "conversation_last_message_id",
            "conversation_timestamp",
            "user_id",
            "user_name",
            "user_phone",
            "user_image",
            "group_id",
            "group_name",
            "group_owner",
            "group_members",
            "group_image",
            "topic_id",
            "topic_title",
            "topic_last_message_id",
            "topic_unread",
            "topic_timestamp",
    };

    int _ID = 0;
    int CONV_USER_ID = 1;
    int CONV_TOPIC_ID = 2;
    int CONV_UN_READ = 3;
    int CONV_LAST_MESSAGE_ID = 4;
    int CONV_TIMESTAMP = 5;
    int USER_ID = 6;
    int USER_NAME = 7;
    int USER_PHONE = 8;
    int USER_IMAGE = 9;
    int GROUP_ID = 10;
    int GROUP_NAME = 11;
    int GROUP_OWNER = 12;
    int GROUP_MEMBERS = 13;
    int GROUP_IMAGE = 14;
    int TOPIC_ID = 15;
    int TOPIC_TITLE = 16;
    int TOPIC_LAST_MESSAGE_ID = 17;
    int TOPIC_UNREAD = 18;
    int TOPIC_TIMESTAMP = 19;
}
