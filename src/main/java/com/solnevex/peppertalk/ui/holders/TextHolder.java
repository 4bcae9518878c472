package com.solnevex.peppertalk.ui.holders;

import android.view.View;
import android.widget.TextView;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.io.model.TalkMessage;

/**
 * Binds a plain text message by filling the shared header through MessageHolder and then putting
 * the message text in its own view.
 */
public class TextHolder extends MessageHolder {

    final TextView textMessage;

    public TextHolder(View itemView, String currentUserId) {
        super(itemView, currentUserId);
        textMessage = (TextView) itemView.findViewById(R.id.pt_textView_message);
    }

    @Override
    public void loadMessage(TalkMessage talkMessage, Participant participant) {
        super.loadMessage(talkMessage, participant);
        textMessage.setText(talkMessage.getText());
    }
}
