/*
 * Gson-mapped group participant with an id, name, image, member ids, owner and public/open flags.
 * getMembersAsUsers resolves each member id with its own ParticipantRequest. A shared counter
 * tracks the answers, and once every lookup has answered, the users found are handed to the
 * callback. The group type is worked out from the flags: setPublic and setOpen only raise it when
 * passed true. getType recomputes the type from the flags, public before open, and otherwise
 * returns the stored value. setType falls back to CLOSED for unknown numbers. The deprecated
 * accessors read and write the same fields as the Participant methods.
 */
package com.solnevex.peppertalk;

import android.content.Context;

import com.solnevex.peppertalk.io.IOUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Group implements Participant {
     @SerializedName("group_id")
     protected String id;

     @SerializedName("name")
     protected String name;

     @SerializedName("profile_photo")
     protected String imageUrl;

     @SerializedName("members")
     protected List<String> members = Collections.EMPTY_LIST;

     @SerializedName("owner")
     protected String owner;

     @SerializedName("public")
     protected boolean isPublic;

     @SerializedName("open")
     protected boolean isOpen;

     /**
      * Starts as CLOSED and changes only through setType, setPublic(true), setOpen(true) or
      * getType.
      */
     protected GROUP_TYPE type = GROUP_TYPE.CLOSED;

     @Override
     public String getId() {
          return id;
     }

     @Override
     public void setId(String id) {
          this.id = id;
     }

     @Override
     public String getName() {
          return name;
     }

     @Override
     public void setName(String name) {
          this.name = name;
     }

     @Override
     public List<String> getMembers() {
          return members;
     }

     @Override
     public void setMembers(List<String> members) {
          this.members = members;
     }

     public void getMembersAsUsers(Context context, final TalkCallback<List<User>> callback) {
          if (callback == null) {
               return;
          }
          // Called before any outcome, including the empty-members failure below.
          callback.setFlagForMainThread();

          // A null or empty member list fails at once and sends no requests.
          if (members == null || members.size() == 0) {
               callback.onFail(new PepperTalkError(new NullPointerException("No members in this group")));
               return;
          }

          // users fills in the order the lookups answer, not in member order. The target count is
          // members.size() read at answer time, so the list should stay unchanged until every
          // lookup has answered.
          final List<User> users = new ArrayList<>();
          // count is the number of member lookups answered. onPreSuccess fires when the last of
          // them is answered, found or not, and passes the users collected by then.
          final int[] count = {0};
          for (int i = 0; i < members.size(); i++) {
              // m is copied per iteration so each failure message names the member it was looking
              // up.
              final String m = members.get(i);
              // Each member has its own request, so a lookup still waiting keeps its callback.
              new ParticipantRequest(context.getApplicationContext()).uuid(IOUtils.getUUID())
                      .callback(new UserCallback() {
                          @Override
                          public void onSuccess(User user) {
                               users.add(user);
                               if (++count[0] == members.size()) {
                                    callback.onPreSuccess(users);
                               }
                          }

                          @Override
                          public void onFail(PepperTalkError error) {
                               callback.onPreFail(new PepperTalkError(
                                       new IllegalArgumentException("User with Id " + m + " is not available")));
                               // For example, with 3 members where one lookup fails: onPreFail
                               // fires once, and after the third answer onPreSuccess receives a
                               // list of 2 users.
                               if (++count[0] == members.size()) {
                                    callback.onPreSuccess(users);
                               }
                          }
                      }).find(m);
          }
     }

     @Override
     public String getOwner() {
          return owner;
     }

     @Override
     public void setOwner(String owner) {
          this.owner = owner;
     }

     @Override
     public String getImageUrl() {
          return imageUrl;
     }

     @Override
     public void setImageUrl(String imageUrl) {
          this.imageUrl = imageUrl;
     }

     public boolean isPublic() {
          return isPublic;
     }

     public void setPublic(boolean isPublic) {
          this.isPublic = isPublic;
          // Passing false clears the flag but leaves type as it was.
          if (isPublic) {
               this.type = GROUP_TYPE.PUBLIC;
          }
     }

     public boolean isOpen() {
          return isOpen;
     }

     public void setOpen(boolean isOpen) {
          this.isOpen = isOpen;
          if (isOpen) {
               this.type = GROUP_TYPE.OPEN;
          }
     }

     /**
      * Decided from the two flags alone; a type set through setType does not affect it.
      */
     public boolean isClosed() {
          return !isPublic && !isOpen;
     }

     public void setType(int type) {
          // Unknown numbers fall back to CLOSED; for example, setType(2) gives OPEN and setType(5)
          // gives CLOSED.
          this.type = GROUP_TYPE.CLOSED;
          for (GROUP_TYPE t : GROUP_TYPE.values()) {
               if(t.getValue() == type) {
                    this.type = t;
                    break;
               }
          }
     }

     public int getType() {
          // The flags override the stored type, and public wins when both are set, so isPublic and
          // isOpen together give 1. The call also writes the result back into type.
          if (isPublic) {
               this.type = GROUP_TYPE.PUBLIC;
          } else if (isOpen) {
               this.type = GROUP_TYPE.OPEN;
          }
          return this.type.getValue();
     }

     /**
      * These integer values are what setType accepts and getType returns.
      */
     enum GROUP_TYPE {
          PUBLIC(1),
          OPEN(2),
          CLOSED(0);

          int value;
          GROUP_TYPE(int value) {
               this.value = value;
          }

          public int getValue() {
               return value;
          }
     }

     @Override
     public String toString() {
          StringBuilder builder = new StringBuilder();
          // For example, a group g1 named Team with image url, owner o1 and 3 members gives "g1
          // Team url o1 num of members 3".
          builder.append(id);
          builder.append(" ");
          builder.append(name);
          builder.append(" ");
          builder.append(imageUrl);
          builder.append(" ");
          builder.append(owner);
          builder.append(" ");
          builder.append("num of members");
          builder.append(" ");
          builder.append(members.size());
          return builder.toString();
     }

     /**
      * The deprecated accessors below are aliases over the same fields, so a value written through
      * either set is seen by both.
      */
     @Deprecated
     public String getParticipantId() {
          return getId();
     }

     @Deprecated
     public String getParticipantName() {
          return getName();
     }

     @Deprecated
     public String getParticipantImage() {
          return getImageUrl();
     }

     @Deprecated
     public List<String> getParticipantMembers() {
          return getMembers();
     }

     @Deprecated
     public String getParticipantOwner() {
          return getOwner();
     }

     @Deprecated
     public void setParticipantId(String id) {
          this.id = id;
     }

     @Deprecated
     public void setParticipantName(String name) {
          this.name = name;
     }

     @Deprecated
     public void setParticipantImage(String image) {
          this.imageUrl = image;
     }

     @Deprecated
     public void setParticipantMembers(List<String> members) {
          this.members = members;
     }

     @Deprecated
     public void setParticipantOwner(String owner) {
          this.owner = owner;
     }

}
