package com.solnevex.peppertalk;

public abstract class UserCallback extends TalkCallback<User> {
    public abstract void onSuccess(User user);
    public abstract void onFail(PepperTalkError error);
}
