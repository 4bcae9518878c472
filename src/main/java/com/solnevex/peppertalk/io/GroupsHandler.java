/*
 * Turns one group JSON element into a single content provider write added to a shared batch.
 * process parses the element into mTalkGroup. makeContentProviderOperations then asks the provider
 * whether that group id already has a row, and appends an insert or an update to match. process
 * must run first; otherwise mTalkGroup is null and nothing is added.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnevex.peppertalk.io.model.TalkGroup;
import com.google.gson.JsonElement;

import java.util.ArrayList;

class GroupsHandler extends JSONHandler {


    /**
     * Holds only the most recently parsed group; each process call replaces it, so one batch call
     * writes one group.
     */
    TalkGroup mTalkGroup;


    public GroupsHandler(Context context) {
        super(context);
    }

    @Override
    public void makeContentProviderOperations(ContentOperationsBatchWithCallbacks batch) {
        ArrayList<ContentProviderOperation> list = batch.getBatch();
        if (mTalkGroup != null) {
            // The existence check queries the provider now, while the operation is built, not when
            // the batch is later applied.
            boolean isNewGroup = isGroupNew(mTalkGroup.getId());
            buildGroup(isNewGroup, list);
        }


    }

    @Override
    public void process(JsonElement element) {
        mTalkGroup = mGson.fromJson(element, TalkGroup.class);
    }


    private void buildGroup(boolean isNew, ArrayList<ContentProviderOperation> list) {

        // Inserts go to the collection URI and updates to the URI for this group id; both pass
        // through addCallerIsSyncAdapterParameter.
        Uri group_uri = TalkContract.addCallerIsSyncAdapterParameter(AbstractTalkContract.Groups.with(mContext).getContentUri());
        Uri this_group_uri = TalkContract.addCallerIsSyncAdapterParameter(AbstractTalkContract.Groups.with(mContext).buildGroupUri(mTalkGroup.getId()));


        if (isNew) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(group_uri);
            // Only the insert writes group_id; the update finds its row through this_group_uri
            // instead. Members are stored as one JSON string, and updated gets the current time in
            // both paths.
            list.add(builder
                    .withValue("updated", IOUtils.getCurrentTimeInMillis())
                    .withValue("group_id", mTalkGroup.getId())
                    .withValue("group_name", mTalkGroup.getName())
                    .withValue("group_owner", mTalkGroup.getOwner())
                    .withValue("group_image", mTalkGroup.getImageUrl())
                    .withValue("group_members", mGson.toJson(mTalkGroup.getMembers()))
                    .withValue("group_type", mTalkGroup.getType())
                    .build());
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(this_group_uri);
            list.add(builder
                    .withValue("updated", IOUtils.getCurrentTimeInMillis())
                    .withValue("group_name", mTalkGroup.getName())
                    .withValue("group_owner", mTalkGroup.getOwner())
                    .withValue("group_image", mTalkGroup.getImageUrl())
                    .withValue("group_members", mGson.toJson(mTalkGroup.getMembers()))
                    .withValue("group_type", mTalkGroup.getType())
                    .build());
        }

    }

    public boolean isGroupNew(String groupId) {
        boolean isNew = false;
        Uri uri = AbstractTalkContract.Groups.with(mContext).buildGroupUri(groupId);
        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Groups.PROJECTION_SINGLE, null, null, null);

        // A null cursor and an empty result both count as new, so an unavailable provider leads to
        // an insert; a non-empty cursor is closed and means the group already exists.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            isNew = true;
        } else {
            cursor.close();
        }

        return isNew;
    }


}
