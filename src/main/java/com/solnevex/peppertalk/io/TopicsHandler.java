/*
 * Turns one JSON topic into a content provider write. process parses the element into a TalkTopic
 * kept in mTopic. makeContentProviderOperations then queries the provider for that topic id and
 * appends either an insert or an update to the shared batch. process has to run first; otherwise
 * mTopic is null and nothing is added.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnevex.peppertalk.io.model.TalkTopic;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Topics sync handler
 */
class TopicsHandler extends JSONHandler{
    /**
     * Holds only the most recently processed topic; a second process call replaces the first
     * before it is written.
     */
    TalkTopic mTopic;
    public TopicsHandler(Context context) {
        super(context);
    }

    @Override
    public void makeContentProviderOperations(ContentOperationsBatchWithCallbacks batchWithCallbacks) {
        final ArrayList<ContentProviderOperation> batch =  batchWithCallbacks.getBatch();

        // The existence check runs when the batch is built, not when the JSON is parsed, so it
        // reflects what the provider holds at that moment.
        if(mTopic != null){
            boolean isTopicNew = isTopicNew(mTopic.getId());
            buildTopic(isTopicNew,batch);

        }
    }

    @Override
    public void process(JsonElement element) {
        mTopic = mGson.fromJson(element,TalkTopic.class);
    }


    private void buildTopic(boolean isNew,ArrayList<ContentProviderOperation> batch) {

        // Both write URIs carry the sync adapter flag. The insert targets the topics collection,
        // and the update targets the single row selected by the topic id.
        final Uri topicUri = TalkContract.addCallerIsSyncAdapterParameter(AbstractTalkContract.Topics.with(mContext).getContentUri());
        final Uri thisTopicUri =  TalkContract.addCallerIsSyncAdapterParameter(AbstractTalkContract.Topics.with(mContext).buildTopicUri(mTopic.getId())); 
        if(isNew){
            final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(topicUri);
            batch.add(builder
                            .withValue("updated", IOUtils.getCurrentTimeInMillis())
                            .withValue("topic_id", mTopic.getId())               
                            .withValue("topic_title", mTopic.getTitle()) 
                            .withValue("topic_last_message_id", mTopic.getLastMessageId()) 
                            .withValue("topic_timestamp", mTopic.getTimestamp()) 
                            .withValue("topic_unread", mTopic.getUnRead()) 

                            .build()
            );

        }else{
            // The update sets every insert column except topic_id, which the URI already selects,
            // and refreshes updated to the current time.
            final ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newUpdate(thisTopicUri);
            batch.add(builder
                            .withValue("updated", IOUtils.getCurrentTimeInMillis())
                            .withValue("topic_title", mTopic.getTitle())
                            .withValue("topic_last_message_id", mTopic.getLastMessageId())
                            .withValue("topic_timestamp", mTopic.getTimestamp())
                            .withValue("topic_unread", mTopic.getUnRead())

                            .build()
            );
        }

    }

    /**
     * Queries the single-topic URI and treats the topic as new when the cursor is null or empty,
     * so a failed query leads to an insert. The cursor is closed before returning.
     */
    public boolean isTopicNew(String topicId){

        final Uri topicUri = AbstractTalkContract.Topics.with(mContext).buildTopicUri(topicId); 
        Cursor cursor = mContext.getContentResolver().query(topicUri,  AbstractTalkContract.Topics.PROJECTION_SINGLE, null, null, null);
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
