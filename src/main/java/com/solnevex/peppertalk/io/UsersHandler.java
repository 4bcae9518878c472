/*
 * Converts one JSON user into a content provider write. process parses the element with the
 * inherited Gson into mUser. makeContentProviderOperations then asks the provider whether that
 * user id exists and appends an insert or an update to the batch. The muted and blocked
 * participant lists are stored as JSON text and the online flag as 1 or 0, to match the text and
 * integer columns the values go into.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnevex.peppertalk.io.model.TalkUser;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Users sync handler
 */
class UsersHandler extends JSONHandler{
    /**
     * Only the last processed user is kept. It is not cleared after the batch is built, so another
     * makeContentProviderOperations call with no new process call queues the same user again.
     */
    TalkUser mUser;

    public UsersHandler(Context context) {
        super(context);
    }

    @Override
    public void makeContentProviderOperations(ContentOperationsBatchWithCallbacks batchWithCallbacks) {
        final ArrayList<ContentProviderOperation> batch =  batchWithCallbacks.getBatch();

        // When process has not run, mUser is null and the batch is left unchanged.
        if(mUser != null){
            boolean isUserNew = isUserNew(mUser.getId());
            buildUser(isUserNew,batch);

        }
    }

    @Override
    public void process(JsonElement element) {
        mUser= mGson.fromJson(element,TalkUser.class);
    }


    private void buildUser(boolean isNew,ArrayList<ContentProviderOperation> batch) {

        // The insert goes to the users collection and the update to the row for this id; both URIs
        // are marked as coming from the sync adapter.
        final Uri userUri =  TalkContract.addCallerIsSyncAdapterParameter( AbstractTalkContract.Users.with(mContext).getContentUri());
        final Uri thisUserUri =  TalkContract.addCallerIsSyncAdapterParameter( AbstractTalkContract.Users.with(mContext).buildUserUri(mUser.getId())); 
        if(isNew){
            final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(userUri);
            batch.add(builder
                            .withValue("updated", IOUtils.getCurrentTimeInMillis())
                            .withValue("user_id", mUser.getId())
                            .withValue("user_name", mUser.getName())
                            .withValue("user_phone", mUser.getPhone())
                            .withValue("user_image", mUser.getImageUrl())

                            .withValue("user_blocked_participants",
                                    mGson.toJson(mUser.getBlockedParticipants()))
                            .withValue("user_last_timestamp",
                                    mUser.getLastActivity())
                            .withValue("user_muted_participants",
                                    mGson.toJson(mUser.getMutedParticipants()))
                            .withValue("user_online",
                                    mUser.isOnline()? 1: 0)

                            .build());

        }else{
            final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newUpdate(thisUserUri);
            // Same values as the insert except user_id, which thisUserUri already selects.
            // updated is reset to the current time.
            batch.add(builder
                            .withValue("updated", IOUtils.getCurrentTimeInMillis())
                            .withValue("user_name", mUser.getName())
                            .withValue("user_phone", mUser.getPhone())
                            .withValue("user_image", mUser.getImageUrl())

                            .withValue("user_blocked_participants", mGson.toJson(mUser.getBlockedParticipants()))
                            .withValue("user_last_timestamp", mUser.getLastActivity())
                            .withValue("user_muted_participants", mGson.toJson(mUser.getMutedParticipants()))
                            .withValue("user_online",
                                    mUser.isOnline()? 1: 0)

                            .build());
        }

    }

    /**
     * Reports a user as new when the single-user query returns a null or empty cursor; any
     * returned row means the user exists and gets an update. The cursor is closed before
     * returning.
     */
    public boolean isUserNew( String userId ){

        final Uri userUri =  AbstractTalkContract.Users.with(mContext).buildUserUri(userId); 
        Cursor cursor = mContext.getContentResolver().query(userUri,  AbstractTalkContract.Users.PROJECTION_SINGLE, null, null, null);
        boolean isNew = true;
        if( cursor != null ){
            if( cursor.getCount( )>0 ){
                isNew =  false;
            }
            cursor.close();
        }

        return isNew;
    }
}
