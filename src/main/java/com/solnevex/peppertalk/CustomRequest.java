/*
 * Builds a TalkPayload of type "plugin" from a JSONObject and posts it on the event bus as
 * TalkMessageEvent.Outgoing. The constructor encodes both addresses, and the setters chain before
 * a send call. send puts the plugin in the payload's own plugin field along with the topic id and
 * title. sendIntoChatStream nests the plugin in data under the key "plugin" and sets no topic. The
 * two differ on null input: send posts an error event, and sendIntoChatStream throws.
 */
package com.solnevex.peppertalk;

import android.content.Context;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

class CustomRequest {
     private String topicId = null;
     private String topicTitle = null;
     private String from;
     private String to;
     private String uuid;
     private Context context;
     private String text;
     private JSONObject plugin;

     public CustomRequest(Context context, String from, String to, String uuid) {
          this.context = context;
          this.uuid = uuid;
          // The recipient goes through the participant-id encoder, while the sender goes through
          // the general Utils.encode; the two encodings are different.
          this.to = Utils.getParticipantIdEncoded(to);
          this.from = Utils.encode(from);
     }

     public CustomRequest text(String text) {
          this.text = text;
          return this;
     }

     public CustomRequest topicId(String topicId) {
          this.topicId = topicId;
          return this;
     }

     public CustomRequest topicTitle(String topicTitle) {
          this.topicTitle = topicTitle;
          return this;
     }

     public CustomRequest plugin(JSONObject plugin) {
          this.plugin = plugin;
          return this;
     }

     public void send() {
          if (plugin == null) {
               // A missing plugin is reported as a TalkJsonEvent tagged with this request's uuid
               // and carrying the error, and send returns normally without posting a message.
               ResponseEvent.TalkJsonEvent event = new ResponseEvent.TalkJsonEvent(uuid, null, false);
               event.setError(new PepperTalkError(new NullPointerException("Plugin data is null")));
               BusProvider.getEventBus().post(event);
               return;
          }

          // On this path data stays null and the plugin travels only through setPlugin.
          JsonObject data = null;
          // The org.json object is converted to a Gson JsonObject through its string form, because
          // the builder takes Gson types.
          JsonObject object = GsonProvider.getGson().fromJson(plugin.toString(), JsonObject.class);
          TalkPayload payload = new TalkPayload.Builder()
               .setTo(to)
               .setFrom(from)
               .setType("plugin")
               .setText(text)
               .setUuid(uuid)
               .setTimeStamp(IOUtils.getCurrentTimeInMillis())
               .setData(data)
               .setPlugin(object)
               .setTopicId(topicId)
               .setTopicTitle(topicTitle)
               .build();
          TalkMessageEvent.Outgoing outGoing = new TalkMessageEvent.Outgoing(payload);
          BusProvider.getEventBus().post(outGoing);
     }

     public void sendIntoChatStream() {
          if (plugin == null) {
               // Unlike send, this path throws to the caller and posts nothing.
               throw new NullPointerException("Plugin Json is null");
          }

          JsonObject object = GsonProvider.getGson().fromJson(plugin.toString(), JsonObject.class);
          // The plugin is wrapped, so a plugin of {"a":1} is sent as data {"plugin":{"a":1}}, with
          // the payload's own plugin field and topic left unset.
          JsonObject data = new JsonObject();
          data.add("plugin", object);
          TalkPayload payload = new TalkPayload.Builder().setTo(to).setFrom(from).setType("plugin")
               .setText(text).setUuid(uuid).setTimeStamp(IOUtils.getCurrentTimeInMillis()).setData(data).build();
          TalkMessageEvent.Outgoing outGoing = new TalkMessageEvent.Outgoing(payload);
          BusProvider.getEventBus().post(outGoing);
     }
}
