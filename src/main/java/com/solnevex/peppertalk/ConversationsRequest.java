/*
 * Builder that opens ConversationsActivity, passing the filter, participant id and topic id as
 * extras. Each setter returns this so calls can be chained before show. show does nothing until a
 * filter is set. Const.ALL opens the screen without any id; any other filter needs at least one
 * id, or it only logs.
 */
package com.solnevex.peppertalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnevex.peppertalk.ui.Const;
import com.solnevex.peppertalk.ui.ConversationsActivity;
import com.solnevex.peppertalk.util.Utils;

class ConversationsRequest {
     private Context context;
     /**
      * -1 means no filter has been chosen, and show stays a no-op while it holds this value.
      */
     private int filter = -1;
     private String topicId;
     private String participantId;
     
     ConversationsRequest(Context context) {
          this.context = context;
     }
     
     public ConversationsRequest filter(int type) {
          this.filter = type;
          return this;
     }
     
     public ConversationsRequest participantId(String participantId) {
          // Encoded when set, so the intent extra carries the encoded form, not the raw id.
          this.participantId = Utils.getParticipantIdEncoded(participantId);
          return this;
     }
     
     public ConversationsRequest topicId(String topicId) {
          this.topicId = topicId;
          return this;
     }
     
     public void show() {
          // A filter of -1 returns silently without even logging.
          if (filter != -1) {
               // filter 100 shows all conversations without needing an id
               if (filter == Const.ALL) {
                    showConversations();
               } else if (participantId == null && topicId == null) {
                    Log.d("PepperTalk",
                         "Participant ID or Topic ID is null. No conversations to show.");
               } else {
                    showConversations();
               }
          }
     }
     
     private void showConversations() {
          Intent intent = new Intent(context, ConversationsActivity.class);
          // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
          // CLEAR_TOP closes any activities above an existing instance in that task.
          if (!(context instanceof Activity)) {
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          }
          intent.putExtra(ConversationsActivity.KEY_FILTER, filter);
          // Ids that were never set are still put as null extras, which the receiver must allow
          // for under Const.ALL.
          intent.putExtra(ConversationsActivity.KEY_PARTICIPANT_ID, participantId);
          intent.putExtra(ConversationsActivity.KEY_TOPIC_ID, topicId);
          context.startActivity(intent);
     }
}
