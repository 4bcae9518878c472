/*
 * Holds the server endpoints and the names used on the wire for actions, commands, statuses and
 * message types. BASE can be overridden by a system property and feeds WEB_SOCKET_URL. Each
 * string-backed enum maps its constants to wire text and back through a static lookup.
 */
package com.solnevex.peppertalk.io;

public class TalkConstants {
    /**
     * Read once when the class loads, so the system property must be set before then to take
     * effect; WEB_SOCKET_URL is built from this value at the same time.
     */
    public static final String BASE = System.getProperty("com.solnevex.peppertalk.url", "https://messaging.example/api/v1");

    public static final String WEB_SOCKET_URL = BASE + "/websocket";
    public static final String WEB_SOCKET_PROTOCOL = "hashtalk";

    /**
     * Plain constants with no wire text, unlike the string-backed enums below.
     */
    public enum ACTION {
        ADD_DEVICE,
        SEND_CHAT,
        CONNECTION_STATUS,
        NOTIFICATION,
        START_HASH_SOCKET,
        CREATE_ACCOUNT,
        VERIFY_ACCOUNT,
        SEND_MESSAGE,
        FETCH_CONTACTS,
        IMAGE_UPLOAD,
        USER_INFO,
        UPDATE_USER;
    }

    public enum COMMAND {
        CREATE_GROUP("create_group"),
        DELETE_GROUP("delete_group"),
        UPDATE_GROUP("update_group"),
        JOIN_GROUP("join_group"),
        LEAVE_GROUP("leave_group"),
        UPDATE_USER("update_user"),
        CHECK_REGISTERED("check_registered"),
        INFO("info"),
        ADD_DEVICE("add_device"),
        REMOVE_DEVICE("remove_device"),
        BLOCK_PARTICIPANT("block_participant"),
        UNBLOCK_PARTICIPANT("unblock_participant"),
        MUTE_PARTICIPANT("mute_participant"),
        UN_MUTE_PARTICIPANT("unmute_participant"),
        ;

        String command;

        COMMAND(String command) {
            this.command = command;
        }

        public String getCommandString() {
            return command;
        }

        /**
         * Linear scan over values() that returns the first exact, case-sensitive match; an unknown
         * or null string returns null rather than throwing, since equals(null) is false.
         */
        public static COMMAND getCommand(String cmd) {
            COMMAND command = null;
            for (COMMAND m : COMMAND.values()) {
                if (m.getCommandString().equals(cmd)) {
                    command = m;
                    break;
                }
            }
            return command;
        }
    }

    public enum SYS_MSG_COMMAND {
        LEFT_GROUP("left_group"),
        GROUP_UPDATED("group_updated"),
        PROFILE_UPDATE("profile_update"),
        /**
         * Shares the text "delete_group" with COMMAND.DELETE_GROUP; each is reached only through
         * its own enum's lookup.
         */
        DELETE_GROUP("delete_group"),
        ADDED_TO_GROUP("added_to_group"),
        KEEP_ALIVE("keep_alive"),
        BATCH_START("batch_start"),
        BATCH_END("batch_end"),
        DELIVERY_RECEIPT("delivery_receipt"),
        ERROR("error")
        ;

        String command;

        SYS_MSG_COMMAND(String command) {
            this.command = command;
        }

        public String getCommandString() {
            return command;
        }

        /**
         * Same rule as COMMAND.getCommand: first exact match, or null.
         */
        public static SYS_MSG_COMMAND getSystemCommand(String cmd) {
            SYS_MSG_COMMAND command = null;
            for (SYS_MSG_COMMAND m : SYS_MSG_COMMAND.values()) {
                if (m.getCommandString().equals(cmd)) {
                    command = m;
                    break;
                }
            }
            return command;
        }
    }

    public enum STATUS_COMMAND {
        TYPING("typing"),
        READ_RECEIPT("read_receipt");

        String status;

        STATUS_COMMAND(String status) {
            this.status = status;
        }

        public String getStatus() {
            return this.status;
        }

        /**
         * Exact, case-sensitive match on the status text; null when nothing matches.
         */
        public static STATUS_COMMAND getStatusCommand(String type) {
            STATUS_COMMAND statusCommand = null;
            for (STATUS_COMMAND m : STATUS_COMMAND.values()) {
                if (m.getStatus().equals(type)) {
                    statusCommand = m;
                    break;
                }
            }
            return statusCommand;
        }
    }

    public enum MESSAGE_TYPE {
        TEXT("text"),
        PLUGIN("plugin"),
        IMAGE("image"),
        LOCATION("location"),
        /**
         * The wire text is the plural "urls", so getMessageType("url") returns null.
         */
        URL("urls"),
        REQUEST("request"),
        ACKNOWLEDGE("acknowledge"),
        SYSTEM("system"),
        STATUS("status"),
        RESPONSE("response"),
        CONNECTION("connection");

        String type;

        MESSAGE_TYPE(String type) {
            this.type = type;
        }

        public String getTypeString() {
            return type;
        }

        /**
         * Returns null for unknown or null input, so callers must handle a missing type.
         */
        public static MESSAGE_TYPE getMessageType(String type) {
            MESSAGE_TYPE messageType = null;
            for (MESSAGE_TYPE m : MESSAGE_TYPE.values()) {
                if (m.getTypeString().equals(type)) {
                    messageType = m;
                    break;
                }
            }
            return messageType;
        }
    }
}
