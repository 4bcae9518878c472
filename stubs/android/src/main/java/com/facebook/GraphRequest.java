// Stand-in for the Facebook SDK's GraphRequest: /me answers the asked fields (id, name, gender, age_range, picture) from the local profile of the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        // Unlike the SDK's executeAsync, which runs the request on a background thread and returns
        // a GraphRequestAsyncTask, this runs the whole lookup on the main looper and returns
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        try {
            if (accessToken == null) throw new FacebookException("An active access token must be used");
            Properties profile = LocalProfile.load();
            if (!profile.getProperty("id").equals(accessToken.getUserId())) {
                throw new FacebookException("The access token is not the signed-in profile's");
            }
            String fields = parameters.getString("fields", "id,name");
            List<String> asked = Arrays.asList(fields.replace(" ", "").split(","));
            JSONObject me = new JSONObject();
            for (String field : asked) {
                if (field.equals("age_range")) {
                    JSONObject range = new JSONObject();
                    putNumber(range, "min", profile.getProperty("age_min"));
                    putNumber(range, "max", profile.getProperty("age_max"));
                    me.put(field, range);
                } else if (field.equals("picture")) {
                    String url = profile.getProperty("picture_url", "");
                    // The Graph API's picture data also carries height and width; here it has only
                    // url and is_silhouette.
                    JSONObject data = new JSONObject().put("url", url).put("is_silhouette", url.isEmpty());
                    me.put(field, new JSONObject().put("data", data));
                } else if (profile.getProperty(field) != null) {
                    me.put(field, profile.getProperty(field));
                }
            }
            return new GraphResponse(me, null);
        } catch (FacebookException e) {
            return new GraphResponse(null, e);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage(), e));
        }
    }

    private static void putNumber(JSONObject object, String key, String value) throws JSONException {
        if (value != null && !value.trim().isEmpty()) object.put(key, Integer.parseInt(value.trim()));
    }
}
