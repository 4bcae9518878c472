/*
 * Fixes TalkCallback to Group and leaves both the success and the failure handler abstract for
 * subclasses to supply.
 */
package com.solnevex.peppertalk;

public abstract class GroupCallback extends TalkCallback<Group> {
     @Override
     public abstract void onSuccess(Group group);

     @Override
     public abstract void onFail(PepperTalkError error);
}
