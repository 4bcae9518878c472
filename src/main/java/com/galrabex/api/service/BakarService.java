/*
 * Builds form-parameter maps for a campus messaging and dating backend and passes each one to
 * BaseService's executePostRequest. Each call also passes an endpoint constant from APIEndpoints
 * and a Gson TypeToken that names the response type to parse. Every public method follows the same
 * path: it reads its arguments and any Campus, Message or DatingUserProfile getters, fills a new
 * HashMap, and makes one executePostRequest call. The result reaches the caller only through the
 * supplied ResponseListener. The third argument is "post" everywhere except requestBakarNetwork
 * and registerForPushNotification, which pass null. Some optional fields are left out when
 * TextUtils.isEmpty is true, while all other values are put as given, null included.
 */
package com.galrabex.api.service;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.galrabex.api.APIEndpoints;
import com.galrabex.api.dto.AllCampusResponse;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.dto.DatingMatchResponse;
import com.galrabex.api.dto.DatingProfilesResponse;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.FlagResponse;
import com.galrabex.api.dto.LaunchCampusResponse;
import com.galrabex.api.dto.MatchActionResponse;
import com.galrabex.api.dto.MessageDetailResponse;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.dto.NicknameResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.UnMatchResponse;
import com.galrabex.api.dto.UpdateMessageResponse;
import com.galrabex.api.dto.VersionResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.bean.Message;
import com.galrabex.core.ResponseListener;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields, so each method depends only on its arguments and on what BaseService
 * provides. Calls made through one instance share no per-call state here.
 */
public class BakarService extends BaseService {

	/**
	 * Takes no arguments and sets nothing in this class.
	 */
	public BakarService() {
	}
	
	/**
	 * Unlike fetchCampus, updateValidation and postConfirmCampus, the location here is optional:
	 * lat and lng are only added when gps_location is non-null. A null location therefore sends
	 * just name and contact.
	 */
	public void requestBakarNetwork(String campusName, String detail,
			Location gps_location,
			ResponseListener<NetworkResponse> listener) {
		String url = APIEndpoints.REQUEST_CAMPUS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", campusName);
		params.put("contact", detail);
		// Without this guard a null location would throw on getLatitude. With it, both coordinate
		// keys are skipped together, so the map never holds lat without lng.
		if (gps_location != null) {
			// Double.toString gives the plain decimal form, so a latitude of 12.5 is sent as
			// "12.5".
			params.put("lat", Double.toString(gps_location.getLatitude()));
			params.put("lng", Double.toString(gps_location.getLongitude()));
		}

		executePostRequest(url, params, null,
				new TypeToken<NetworkResponse>() {
				}, listener);
	}

	/**
	 * gps_location must be non-null, because its getters are called with no check. The two device
	 * ids and the nickname go in unchecked, and HashMap accepts null values.
	 */
	public void fetchCampus(Location gps_location, String deviceid1,
			String deviceid2, String nickname,
			ResponseListener<CampusResponse> listener) {

		String url = APIEndpoints.GET_CAMPUS_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", Double.toString(gps_location.getLatitude()));
		params.put("lng", Double.toString(gps_location.getLongitude()));
		params.put("device_id1", deviceid1);
		params.put("device_id2", deviceid2);
		params.put("nickname", nickname);

		executePostRequest(url, params, "post",
				new TypeToken<CampusResponse>() {
				}, listener);
	}

	/**
	 * Sends the user id together with the registration id under the keys user_id and
	 * registration_id.
	 */
	public void registerForPushNotification(String userid, String registrationId,
			ResponseListener<NetworkResponse> listener) {
		String url = APIEndpoints.REGISTER_FOR_PUSH_NOTIFICATION;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		params.put("registration_id", registrationId);
		executePostRequest(url, params, null,
				new TypeToken<PublishMessageResponse>() {
				}, listener);
	}

	/**
	 * The campus supplies both campus_id and user_id, so it must be non-null and already carry a
	 * user id. The caller's mypointsdelta is sent under the key "mypoints".
	 */
	public void fetchNewMessages(Campus campus, int last_seen_new, int mypointsdelta, String delta,
			ResponseListener<MessageResponse> listener) {

		String url = APIEndpoints.GET_NEW_MESSAGE_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("user_id", campus.getUser_id());
		// String.valueOf writes the int in decimal, so a last_seen_new of 42 becomes "42".
		params.put("last_seen_new", String.valueOf(last_seen_new));
		params.put("mypoints", String.valueOf(mypointsdelta));
		params.put("delta", delta);

		executePostRequest(url, params, "post",
				new TypeToken<MessageResponse>() {
				}, listener);
	}

	/**
	 * Same shape as fetchNewMessages, plus a fixed category of "hot". It has no points field, and
	 * its cursor key is last_seen_hot.
	 */
	public void fetchHotMessages(Campus campus,
			int last_seen_hot, String delta,ResponseListener<MessageResponse> listener) {
		String url = APIEndpoints.GET_HOT_MESSAGE_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("user_id", campus.getUser_id());
		params.put("category", "hot");
		params.put("last_seen_hot", String.valueOf(last_seen_hot));
		params.put("delta", delta);

		executePostRequest(url, params, "post",
				new TypeToken<MessageResponse>() {
				}, listener);
	}

	/**
	 * Same shape again, with the cursor sent as last_seen_my and no category key.
	 */
	public void fetchMyMessages(Campus campus,
			int last_seen_my, String delta,ResponseListener<MessageResponse> listener) {
		String url = APIEndpoints.GET_MY_MESSAGE_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("user_id", campus.getUser_id());
		params.put("last_seen_my", String.valueOf(last_seen_my));
		params.put("delta", delta);

		executePostRequest(url, params, "post",
				new TypeToken<MessageResponse>() {
				}, listener);
	}

	/**
	 * The listener comes before the cursor int here, unlike the sibling fetch methods. This call
	 * sends no delta key.
	 */
	public void fetchAllMessages(Campus campus,
			ResponseListener<MessageResponse> listener, int last_seen_all) {
		String url = APIEndpoints.GET_ALL_MESSAGE_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("user_id", campus.getUser_id());
		params.put("last_seen_all", String.valueOf(last_seen_all));

		executePostRequest(url, params, "post",
				new TypeToken<MessageResponse>() {
				}, listener);
	}

	
	/**
	 * Encodes the vote as a pair of flags, upvote "1" and downvote "0". The message's bakar_id and
	 * its isPublic flag identify which item is voted on.
	 */
	public void upvoteMessage(String user_id, Message message,
			ResponseListener<VoteResponse> listener) {

		String url = APIEndpoints.SET_VOTE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("upvote", String.valueOf(1));
		params.put("downvote", String.valueOf(0));
		params.put("bakar_id", message.getBakar_id());
		params.put("isPublic", String.valueOf(message.getIsPublic()));
		executePostRequest(url, params, "post",
				new TypeToken<VoteResponse>() {
				}, listener);
	}

	/**
	 * Mirror of upvoteMessage that uses the same SET_VOTE endpoint with the flags swapped: upvote
	 * "0", downvote "1".
	 */
	public void downvoteMessage(String user_id, Message message,
			ResponseListener<VoteResponse> listener) {

		String url = APIEndpoints.SET_VOTE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("upvote", String.valueOf(0));
		params.put("downvote", String.valueOf(1));
		params.put("bakar_id", message.getBakar_id());
		params.put("isPublic", String.valueOf(message.getIsPublic()));
		executePostRequest(url, params, "post",
				new TypeToken<VoteResponse>() {
				}, listener);
	}

	/**
	 * The flag key is always "1". flag_type is only sent when it is neither null nor empty.
	 * isPublic is passed in as an int, so 1 becomes "1".
	 */
	public void postFlag(String user_id, String content_id, String flag_type, int isPublic,
			String delta,ResponseListener<FlagResponse> listener) {

		String url = APIEndpoints.POST_FLAG;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("content_id", content_id);
		params.put("flag", String.valueOf(1));
		// An empty flag_type leaves the key out of the map entirely instead of sending an empty
		// value.
		if (!TextUtils.isEmpty(flag_type))
			params.put("flag_type", flag_type);
		params.put("isPublic", String.valueOf(isPublic));
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<FlagResponse>() {
				}, listener);
	}

	/**
	 * Identifies the message by its bakar_id and isPublic flag, both read from the Message. The
	 * user id comes from a separate argument.
	 */
	public void fetchMessageDetail(Message message, String user_id, String delta, 
			ResponseListener<MessageDetailResponse> listener) {

		String url = APIEndpoints.GET_MESSAGE_DETAILS_API;

		Map<String, String> params = new HashMap<String, String>();
		params.put("bakar_id", message.getBakar_id());
		params.put("user_id", user_id);
		params.put("isPublic", String.valueOf(message.getIsPublic()));
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<MessageDetailResponse>() {
				}, listener);
	}

	/**
	 * Ties the nickname to both the campus id and the user id held by the Campus.
	 */
	public void postNickname(Campus campus, String nickname, String delta, 			
			ResponseListener<NicknameResponse> listener) {
		String url = APIEndpoints.POST_NICKNAME;
		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("user_id", campus.getUser_id());
		params.put("nickname", nickname);
		params.put("delta", delta);
		
		executePostRequest(url, params, "post",
				new TypeToken<NicknameResponse>() {
				}, listener);
	}
	
	/**
	 * nickname, image and image_extension are each optional and are left out when empty. is_public
	 * and target_campus are ints sent in decimal, so 0 and 7 become "0" and "7". The message text
	 * is sent under the key "bakar".
	 */
	public void postBakar(Campus campus, String nickname, String message,
			String image, String image_extension, int is_public, int target_campus, String delta,
			ResponseListener<PublishMessageResponse> listener) {
		String url = APIEndpoints.POST_MESSAGE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("campus_id", campus.getCampus_id());
		params.put("bakar", message);
		params.put("user_id", campus.getUser_id());
		if (!TextUtils.isEmpty(nickname))
			params.put("nickname", nickname);
		if (!TextUtils.isEmpty(image))
			params.put("image", image);
		if (!TextUtils.isEmpty(image_extension))
			params.put("image_extension", image_extension);
		params.put("isPublic", String.valueOf(is_public));
		params.put("target_campus_id", String.valueOf(target_campus));
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<PublishMessageResponse>() {
				}, listener);
	}

	/**
	 * user_id comes from the Campus, but the campus id itself is not sent. bakar_id and isPublic
	 * are copied from the parent Message, not passed in separately. The nickname is only included
	 * when non-empty.
	 */
	public void postComment(Campus campus, Message message, String nickname,
			String comment, String delta, ResponseListener<PublishMessageResponse> listener) {
		String url = APIEndpoints.POST_COMMENT;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", campus.getUser_id());
		params.put("bakar_id", message.getBakar_id());
		params.put("comment", comment);
		if (!TextUtils.isEmpty(nickname))
			params.put("nickname", nickname);
		params.put("isPublic", String.valueOf(message.getIsPublic()));
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<PublishMessageResponse>() {
				}, listener);

	}
	
	/**
	 * location must be non-null, because its coordinates are read with no check. The response is
	 * parsed as a CampusResponse, like fetchCampus.
	 */
	public void updateValidation(String userid, Location location, ResponseListener<CampusResponse> listener) {
		String url = APIEndpoints.UPDATE_VALIDATION_TIME;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		params.put("lat", Double.toString(location.getLatitude()));
		params.put("lng", Double.toString(location.getLongitude()));
		executePostRequest(url, params, "post",
				new TypeToken<CampusResponse>() {
				}, listener);
	}
	
	/**
	 * Sends an empty parameter map, so only the endpoint and the response type vary.
	 */
	public void getVersion(ResponseListener<VersionResponse> listener) {
		String url = APIEndpoints.GET_VERSION;

		Map<String, String> params = new HashMap<String, String>();
		executePostRequest(url, params, "post",
				new TypeToken<VersionResponse>() {
				}, listener);
	}

	/**
	 * The message id comes first and the user id second, so swapping these two strings would send
	 * them under the wrong keys.
	 */
	public void deleteBakar(String bakarid, String userid, String delta, ResponseListener<UpdateMessageResponse> listener) {
		String url = APIEndpoints.DELETE_BAKAR;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		params.put("bakar_id", bakarid);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<UpdateMessageResponse>() {
				}, listener);		
	}
	
	/**
	 * The first argument is the new text, sent under "bakar". The second is the id, sent under
	 * "bakar_id".
	 */
	public void editBakar(String bakar, String bakarid, String userid, String delta, ResponseListener<UpdateMessageResponse> listener) {
		String url = APIEndpoints.EDIT_BAKAR;

		Map<String, String> params = new HashMap<String, String>();
		params.put("bakar", bakar);
		params.put("user_id", userid);
		params.put("bakar_id", bakarid);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<UpdateMessageResponse>() {
				}, listener);
	}
	
	/**
	 * The caller's last_id is sent under the key "launch_id".
	 */
	public void getLaunchCampus(int last_id, ResponseListener<LaunchCampusResponse> listener) {
		String url = APIEndpoints.GET_LAUNCH_CAMPUS;

		Map<String, String> params = new HashMap<String, String>();
		params.put("launch_id", String.valueOf(last_id));
		executePostRequest(url, params, "post",
				new TypeToken<LaunchCampusResponse>() {
				}, listener);
	}
	
	/**
	 * Uses the same POST_DATING_PROFILE endpoint as postUpdateDatingProfile; the action value
	 * "insert" marks this as a new profile. Every field is put without any emptiness check, and
	 * most are sent under fb_-prefixed keys.
	 */
	public void postDatingProfile(String user_id, String profile_id, String name, String gender,
			String age, String profile_url, String isVisible, String isOwnCampusVisible,
			String preference, String description, String delta, ResponseListener<DatingUserProfileResponse> listener) {

		String url = APIEndpoints.POST_DATING_PROFILE;
		String action = "insert";

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("action", action);
		params.put("fb_profileid", profile_id);
		params.put("fb_name", name);
		params.put("fb_gender", gender);
		params.put("fb_age", age);
		params.put("fb_dp", profile_url);
		params.put("dp_visible", isVisible);
		params.put("own_campus", isOwnCampusVisible);
		params.put("preference", preference);
		params.put("description", description);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingUserProfileResponse>() {
				}, listener);
	}
	
	/**
	 * Shares the endpoint with postDatingProfile but sends action "update" and only the editable
	 * fields. fb_dp is skipped when profile_url is empty, so passing an empty URL sends no picture
	 * field at all.
	 */
	public void postUpdateDatingProfile(String user_id, String profile_url, String isVisible, String isOwnCampusVisible,
			String preference, String description, String delta, ResponseListener<DatingUserProfileResponse> listener) {

		String url = APIEndpoints.POST_DATING_PROFILE;
		String action = "update";

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("action", action);
		if (!TextUtils.isEmpty(profile_url))
			params.put("fb_dp", profile_url);
		params.put("dp_visible", isVisible);
		params.put("own_campus", isOwnCampusVisible);
		params.put("preference", preference);
		params.put("description", description);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingUserProfileResponse>() {
				}, listener);
	}
	
	/**
	 * Looks up the profile by user_id alone, plus delta.
	 */
	public void getDatingProfile(String user_id, String delta, ResponseListener<DatingUserProfileResponse> listener) {
		String url = APIEndpoints.GET_DATING_PROFILE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingUserProfileResponse>() {
				}, listener);
	}
	
	/**
	 * Every match parameter except delta is read from the given profile: user id, campus id,
	 * gender, preference and own_campus_visible.
	 */
	public void getPotentialMatches(DatingUserProfile datingUserProfile, String delta,
			ResponseListener<DatingProfilesResponse> listener) {
		String url = APIEndpoints.GET_POTENTIAL_MATCHES;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", datingUserProfile.getUser_id());
		params.put("campus_id", datingUserProfile.getCampus_id());
		params.put("gender", datingUserProfile.getGender());
		params.put("preference", datingUserProfile.getPreference());
		params.put("own_campus_visible", datingUserProfile.getOwn_campus_visible());
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingProfilesResponse>() {
				}, listener);
	}

	/**
	 * Builds exactly the same map as getPotentialMatches and adds fb_share = "yes". Any new filter
	 * key must be added to both methods to keep them in step.
	 */
	public void getPotentialMatchesFbShare(DatingUserProfile datingUserProfile, String delta,
			ResponseListener<DatingProfilesResponse> listener) {
		String url = APIEndpoints.GET_POTENTIAL_MATCHES;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", datingUserProfile.getUser_id());
		params.put("campus_id", datingUserProfile.getCampus_id());
		params.put("gender", datingUserProfile.getGender());
		params.put("preference", datingUserProfile.getPreference());
		params.put("own_campus_visible", datingUserProfile.getOwn_campus_visible());
		params.put("fb_share", "yes");
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingProfilesResponse>() {
				}, listener);
	}

	/**
	 * The rating string is forwarded unchanged. The acting user goes under primary_user_id and the
	 * other user under match_user_id.
	 */
	public void postMatchAction(String primary_userid, String match_userid, String rating,
			String delta, ResponseListener<MatchActionResponse> listener) {
		String url = APIEndpoints.POST_MATCH_ACTION;

		Map<String, String> params = new HashMap<String, String>();
		params.put("primary_user_id", primary_userid);
		params.put("match_user_id", match_userid);
		params.put("rating", rating);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<MatchActionResponse>() {
				}, listener);
	}
	
	/**
	 * match_ids is optional and is left out when null or empty.
	 */
	public void getMatches(String userid, String match_ids,	String delta, ResponseListener<DatingMatchResponse> listener) {
		String url = APIEndpoints.GET_MATCHES;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		if (!TextUtils.isEmpty(match_ids))
			params.put("match_ids", match_ids);
		params.put("delta", delta);
		
		executePostRequest(url, params, "post",
				new TypeToken<DatingMatchResponse>() {
				}, listener);
	}

	/**
	 * Uses the same primary/match key pair as postMatchAction.
	 */
	public void postUnMatch(String primary_userid, String match_userid,	String delta, ResponseListener<UnMatchResponse> listener) {
		String url = APIEndpoints.POST_UNMATCH;

		Map<String, String> params = new HashMap<String, String>();
		params.put("primary_user_id", primary_userid);
		params.put("match_user_id", match_userid);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<UnMatchResponse>() {
				}, listener);
	}
	
	/**
	 * The first device id is sent as "device_id" here, but fetchCampus sends it as "device_id1".
	 * The keys differ by endpoint. location must be non-null.
	 */
	public void postConfirmCampus(String deviceid1, String deviceid2, String campusid, Location location,
			ResponseListener<CampusResponse> listener) {
		String url = APIEndpoints.POST_CONFIRM_CAMPUS;

		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceid1);
		params.put("device_id2", deviceid2);
		params.put("campus_id", campusid);
		params.put("lat", Double.toString(location.getLatitude()));
		params.put("lng", Double.toString(location.getLongitude()));

		executePostRequest(url, params, "post",
				new TypeToken<CampusResponse>() {
				}, listener);
	}
	
	/**
	 * Like getVersion, this sends an empty map.
	 */
	public void getAllCampuses(ResponseListener<AllCampusResponse> listener) {
		String url = APIEndpoints.GET_ALLCAMPUSES;

		Map<String, String> params = new HashMap<String, String>();
		
		executePostRequest(url, params, "post",
				new TypeToken<AllCampusResponse>() {
				}, listener);
	}
	
	/**
	 * The caller's user_id and the profile owner's id go under different keys: the owner's id is
	 * sent as primary_user_id. The campus id is taken from the profile.
	 */
	public void getMatchInfo(String user_id, DatingUserProfile datingUserProfile, String delta,
			ResponseListener<DatingProfilesResponse> listener) {
		String url = APIEndpoints.GET_MATCH_INFO;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("campus_id", datingUserProfile.getCampus_id());
		params.put("primary_user_id", datingUserProfile.getUser_id());
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<DatingProfilesResponse>() {
				}, listener);
	}

	/**
	 * Sends only the user id and delta, and reuses VoteResponse as the parsed response type.
	 */
	public void postLogoutDatingUser(String userid, String delta, ResponseListener<VoteResponse> listener) {
		String url = APIEndpoints.POST_LOGOUT;

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		params.put("delta", delta);
		executePostRequest(url, params, "post",
				new TypeToken<VoteResponse>() {
				}, listener);
	}
}
