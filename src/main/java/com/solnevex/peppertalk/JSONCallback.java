package com.solnevex.peppertalk;

import org.json.JSONObject;

/**
 * Callback for requests that are answered with a JSON object.
 * Use #onSuccess(JSONObject response) to handle the response
 * Use #onFail(PepperTalkError error) to handle exceptions
 */
public abstract class JSONCallback extends TalkCallback<JSONObject> {

	/**
	 * @param response - Response of a JSONRequest
	 */
	@Override
	public abstract void onSuccess(JSONObject response);

	/**
	 * @param error - error of the request
	 */
	@Override
	public abstract void onFail(PepperTalkError error);
}
