package com.solnevex.peppertalk;

import android.support.annotation.NonNull;

/**
 * Participant lookups and settings, keyed by ids passed without prefix. Mute, unmute, block and
 * unblock take either user or group ids, and each comes in a single-id and an array form. Both
 * forms report through a UserCallback, even when the ids belong to groups. Use getGroup rather
 * than getUser for group ids.
 */
interface IParticipants {
    /**
     * Gets the details of the specified participant
     *
     * @param participantId - PepperTalk Id without the prefix
     * @param callback      - User Callback
     * @see #getGroup(String, GroupCallback) - You can find group using Group Id
     */
    void getUser(@NonNull String participantId, UserCallback callback);

    /**
     * Gets the details of the specified group
     *
     * @param groupId  - Group Id without prefix
     * @param callback - Group Callback
     * @see #getUser(String, UserCallback) - You can find user using User Id
     */
    void getGroup(@NonNull String groupId, GroupCallback callback);

    /**
     * You can mute conversations either by UserId or GroupId.
     *
     * @param participantId - PepperTalk Id without prefix
     * @param callback      - User Callback
     * @see #muteParticipants(String[], UserCallback)
     */
    void muteParticipant(@NonNull String participantId, UserCallback callback);

    /**
     * You can mute conversations either by UserId or GroupId.
     *
     * @param participantIds - PepperTalk Participant Ids without prefix
     * @param callback       - User Callback
     * @see #muteParticipant(String, UserCallback)
     */
    void muteParticipants(@NonNull String[] participantIds, UserCallback callback);

    /**
     * You can unmute conversations either by UserId or GroupId
     *
     * @param participantId - PepperTalk Id without prefix
     * @param callback      - User Callback
     * @see #unMuteParticipants(String[], UserCallback)
     */
    void unMuteParticipant(@NonNull String participantId, UserCallback callback);

    /**
     * You can unmute conversations either by UserId or GroupId
     *
     * @param participantIds - PepperTalk Id without prefix
     * @param callback       - User Callback
     * @see #unMuteParticipant(String, UserCallback)
     */
    void unMuteParticipants(@NonNull String[] participantIds, UserCallback callback);

    /**
     * You can block conversations either by UserId or GroupId.
     *
     * @param participantId - PepperTalk Id without prefix
     * @param callback      - User Callback
     * @see #blockParticipants(String[], UserCallback)
     */
    void blockParticipant(@NonNull String participantId, UserCallback callback);

    /**
     * You can block conversations either by UserId or GroupId.
     *
     * @param participantIds - PepperTalk Participant Ids without prefix
     * @param callback       - User Callback
     * @see #blockParticipant(String, UserCallback)
     */
    void blockParticipants(@NonNull String[] participantIds, UserCallback callback);

    /**
     * You can unblock conversations either by UserId or GroupId
     *
     * @param participantId - PepperTalk Id without prefix
     * @param callback      - User Callback
     * @see #unblockParticipants(String[], UserCallback)
     */
    void unblockParticipant(@NonNull String participantId, UserCallback callback);

    /**
     * You can unblock conversations either by UserId or GroupId
     *
     * @param participantIds - PepperTalk Id without prefix
     * @param callback       - User Callback
     * @see #unblockParticipant(String, UserCallback)
     */
    void unblockParticipants(@NonNull String[] participantIds, UserCallback callback);
    
}
