/*
 * Binds a list of messages to RecyclerView rows, filling in text, author, campus route, image,
 * vote state and points badge, and wiring each control to a Callbacks listener set by the host.
 * Vote clicks update the Message in place and the row's counters before telling the listener, so
 * the screen changes without waiting for the host. The adapter keeps the caller's list reference,
 * and onItemDismiss removes from that same list before notifying the view.
 */
package com.galrabex.ui.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.Message;
import com.galrabex.utils.DateUtils;
import com.galrabex.utils.ImageLoadingUtils;
import com.galrabex.utils.PointsViewUtils;
import com.galrabex.view.viewholder.MessageViewHolder;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
  private List<Message> feedItemList;
  /**
   * Id of the signed-in user; rows whose author matches it show the options menu.
   */
  private String user_id;
  private Context context;

  private PointsViewUtils pointsViewUtils;
  public MessageAdapter(List<Message> feedItemList, String user_id, Context context) {
    this.feedItemList = feedItemList;
    this.user_id = user_id;
    this.context = context;
    pointsViewUtils = new PointsViewUtils(context);
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_message_pictures, null);
    return new MessageViewHolder(v);
  }

  @Override
  public int getItemViewType(int position) {
    // Each position is its own view type, so RecyclerView only pools a holder for reuse at the
    // same position.
    return position;
  }

  @Override
  public void onBindViewHolder(final MessageViewHolder messageViewHolder, int i) {
    final Message message = feedItemList.get(i);
    // 12000 is the same threshold where PointsViewFragment starts the RockStar level.
    // A holder may come back for another row, so the colour and the controls are set either way.
    if (message.getPoints() >= 12000){
      //Setting the bakar color to primaryColor for points greater than certain number
      messageViewHolder.message.setTextColor(context.getResources().getColor(R.color.app_primary_color));
    } else {
      messageViewHolder.message.setTextColor(context.getResources().getColor(R.color.campus_text));
    }
    // Rows by user id "2" lose every vote, comment, share and menu control and are tinted primary,
    // overriding the points colour set above; the row, text, name and badge click listeners are
    // not attached in this branch.
    if (message.getUser_id().equals("2")){
      messageViewHolder.upvote.setVisibility(View.INVISIBLE);
      messageViewHolder.downvote.setVisibility(View.INVISIBLE);
      messageViewHolder.voteCount.setVisibility(View.INVISIBLE);
      messageViewHolder.commentCount.setVisibility(View.INVISIBLE);
      messageViewHolder.share.setVisibility(View.INVISIBLE);
      messageViewHolder.menu_options.setVisibility(View.INVISIBLE);
      messageViewHolder.message.setTextColor(context.getResources().getColor(R.color.app_primary_color));
    }else {
      messageViewHolder.upvote.setVisibility(View.VISIBLE);
      messageViewHolder.downvote.setVisibility(View.VISIBLE);
      messageViewHolder.voteCount.setVisibility(View.VISIBLE);
      messageViewHolder.commentCount.setVisibility(View.VISIBLE);
      messageViewHolder.share.setVisibility(View.VISIBLE);
      messageViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          if (mCallbacks != null) {
            mCallbacks.onMessageClicked(message);
          }
        }
      });
      messageViewHolder.message.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Both selection ends are -1 only when no text is selected, so a tap that ends a text
          // selection does not open the message.
          if (messageViewHolder.message.getSelectionStart() == -1 && messageViewHolder.message.getSelectionEnd() == -1){
            if (mCallbacks != null) {
              mCallbacks.onMessageClicked(message);
            }
          }
        }
      });
      messageViewHolder.userName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mCallbacks.onPoints(message);
        }
      });
      messageViewHolder.imageView_points.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View view) {
                                                                mCallbacks.onPoints(message);
                                                              }
                                                            }
      );
    }
    String userName = message.getNickname();

    if (TextUtils.isEmpty(userName)) {
      messageViewHolder.userName.setVisibility(View.INVISIBLE);
    } else {
      messageViewHolder.userName.setVisibility(View.VISIBLE);
      messageViewHolder.userName.setText(userName);
    }
    // Both campus labels are hidden first so a reused holder does not keep a previous row's route;
    // they reappear only for public messages with a source campus, and the destination only
    // appears alongside a source.
    messageViewHolder.campus_from.setVisibility(View.GONE);
    messageViewHolder.campus_to.setVisibility(View.GONE);
    if (message.getIsPublic() == 1){
        if( (message.getCampus_from() != null) && !(TextUtils.isEmpty(message.getCampus_from())) ){
            messageViewHolder.campus_from.setVisibility(View.VISIBLE);
            messageViewHolder.campus_from.setText(message.getCampus_from());
            if ((message.getCampus_to() != null) && !(TextUtils.isEmpty(message.getCampus_to())) ){
                messageViewHolder.campus_to.setVisibility(View.VISIBLE);
                messageViewHolder.campus_to.setText(message.getCampus_to());
            }
        }
    }
    if (TextUtils.isEmpty(message.getImage_url())) {
      messageViewHolder.layout_image.setVisibility(View.GONE);
    } else {
      messageViewHolder.layout_image.setVisibility(View.VISIBLE);
      // The image tap listener is only attached when an image URL exists; otherwise the whole
      // image layout stays gone.
      ImageLoadingUtils.load(context, messageViewHolder.bakar_image, message.getImage_url());
      messageViewHolder.bakar_image.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View view) {
          if (mCallbacks != null) {
            mCallbacks.onImageClicked(message);
          }
        }
      });
    }
    int commentCount = message.getComments();

    messageViewHolder.message.setText(message.getBakar());
    messageViewHolder.time.setText(getDifferenceString(message.getAdd_date()));
    messageViewHolder.commentCount.setText("" + commentCount);
    messageViewHolder.voteCount.setText("" + message.getVotes());
    messageViewHolder.upvote.setChecked(message.getUpvote());
    messageViewHolder.downvote.setChecked(message.getDownvote());

    // This check runs after the user "2" branch, so it decides the menu's final visibility for
    // every row.
    if (message.getUser_id().equals(user_id)) {
      messageViewHolder.menu_options.setVisibility(View.VISIBLE);
    } else {
      messageViewHolder.menu_options.setVisibility(View.INVISIBLE);
    }

    pointsViewUtils.setPointsView(message.getPoints(), messageViewHolder.imageView_points);

    messageViewHolder.menu_options.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallbacks.onMenuOptions(message, messageViewHolder.menu_options, messageViewHolder.getAdapterPosition());
      }
    });

    messageViewHolder.upvote.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        // The flag is taken before message.upvote() changes the vote state: a row already
        // downvoted gives 1 and a row with no vote gives 0, telling the listener whether a vote is
        // being switched or added.
        int already_voted = 0;
        messageViewHolder.upvote.setChecked(true);
        messageViewHolder.downvote.setChecked(false);
        if (message.getUpvote() || message.getDownvote()){
          already_voted = 1;
        }
        message.upvote();
        // The count is read back from the message after its local update, so the row shows the new
        // total at once.
        messageViewHolder.voteCount.setText("" + message.getVotes());

        if (mCallbacks != null) {
          mCallbacks.onMessageUpvote(message, already_voted);
        }
      }
    });

    messageViewHolder.downvote.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        int already_voted = 0;
        messageViewHolder.upvote.setChecked(false);
        messageViewHolder.downvote.setChecked(true);
        // Same ordering as for upvotes: the prior-vote flag must be read before message.downvote()
        // runs.
        if (message.getUpvote() || message.getDownvote()){
          already_voted = 1;
        }
        message.downvote();
        messageViewHolder.voteCount.setText("" + message.getVotes());

        if (mCallbacks != null) {
          mCallbacks.onMessageDownvote(message, already_voted);
        }
      }
    });

    messageViewHolder.share.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        if (mCallbacks != null) {
          mCallbacks.onShare(message);
        }
      }
    });
  }

	public void onItemDismiss(int position) {
		// -1 is RecyclerView's no-position value, which getAdapterPosition returns for a holder no
		// longer in the adapter; both it and an index past the end are ignored.
		if (position == -1 || position >= feedItemList.size()){
			return;
		}
    feedItemList.remove(position);
    notifyItemRemoved(position);
    // Marks the rows from the removed index onward as changed, so they are rebound at their
    // shifted positions.
    notifyItemRangeChanged(position, getItemCount());
	}

  private CharSequence getDifferenceString(Date add_date) {
    return DateUtils.getTimeElapsed(add_date);
  }

  @Override
  public int getItemCount() {
    return (null != feedItemList ? feedItemList.size() : 0);
  }

  /**
   * Host-side actions for a row; already_voted is 1 when the message carried an upvote or a
   * downvote before the click, and 0 otherwise.
   */
  public static interface Callbacks {
    public void onMessageUpvote(Message message, int already_voted);
    public void onMessageDownvote(Message message, int already_voted);
    public void onShare(Message message);
    public void onMenuOptions(Message message, TextView menu, int position);
    public void onMessageClicked(Message message);
    public void onImageClicked(Message message);
    public void onPoints(Message message);
  }

  /**
   * Null until setCallbacks is called; until then the row, text, image, vote and share handlers do
   * nothing.
   */
  private Callbacks mCallbacks;

  public void setCallbacks (Callbacks callbacks) {
    mCallbacks = callbacks;
  }
}
