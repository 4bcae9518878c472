/*
 * Holds the full request addresses the app calls, as static strings: one base address, then one
 * constant per server script, built by appending the script name to that base. The class has no
 * request logic, so callers pick a constant and supply their own parameters. The dating-profile
 * group further down is built on the same base.
 */
package com.galrabex.api;

public class APIEndpoints {

	/**
	 * Read once when the class initializes. The system property is used if set, and the default
	 * otherwise. Every constant below is built from this value at that moment, so changing the
	 * property later has no effect. The value must end with a slash, because nothing is inserted
	 * before the script name.
	 */
	public static final String BASE_URL = System.getProperty("com.galrabex.api.url", "https://app-backend.example/Android/v1.22/");
	/**
	 * Example: with the default base, this constant is the base string followed directly by
	 * postFlag.php, with no separator added.
	 */
	public  static final String POST_FLAG = BASE_URL+ "postFlag.php";
    public  static final String REQUEST_CAMPUS = BASE_URL+ "requestCampus.php";
	public  static final String GET_NEW_MESSAGE_API = BASE_URL+ "getNewMessages.php";
	public  static final String GET_HOT_MESSAGE_API = BASE_URL+ "getHotMessages.php";
	public  static final String GET_ALL_MESSAGE_API = BASE_URL+ "getAllMessages.php";
	public  static final String GET_MY_MESSAGE_API = BASE_URL+ "getMyMessages.php";
	public  static final String GET_MESSAGE_DETAILS_API = BASE_URL+ "getMessageDetailsNew.php";
	public static final String POST_CONFIRM_CAMPUS = BASE_URL+"postConfirmCampus.php";
	public static final String SET_VOTE = BASE_URL+"postVote.php";
	public static final String POST_COMMENT = BASE_URL+"postComment.php";
	public static final String POST_MESSAGE = BASE_URL+"postMessage.php";
	public static final String UPDATE_VALIDATION_TIME = BASE_URL+"updateValidation.php";
	public static final String DELETE_BAKAR = BASE_URL+"deleteBakar.php";
	public static final String EDIT_BAKAR = BASE_URL+"editBakar.php";
	public static final String REGISTER_FOR_PUSH_NOTIFICATION  = BASE_URL+"registerForNotification.php";

	/*Dating Profile API*/
	public static final String GET_POTENTIAL_MATCHES = BASE_URL+ "getPotentialMatches.php";
	public static final String GET_DATING_PROFILE = BASE_URL+ "getDatingProfile.php";
	public static final String POST_DATING_PROFILE = BASE_URL+ "postDatingProfile.php";
	public static final String GET_MATCH_INFO = BASE_URL+ "getMatchInfo.php";
    public static final String GET_ALLCAMPUSES = BASE_URL+"getAllCampuses.php";
	public static final String GET_MATCHES = BASE_URL+"getMatches.php";
	public static final String POST_MATCH_ACTION = BASE_URL+"matchAction.php";
	public static final String POST_NICKNAME = BASE_URL+"postNickname.php";
	public static final String POST_UNMATCH = BASE_URL+"blockMatch.php";
	public static final String GET_CAMPUS_API = BASE_URL+ "getCampus.php";
	public static final String GET_LAUNCH_CAMPUS = BASE_URL+ "getLaunchedCampuses.php";
	public static final String GET_VERSION = BASE_URL+"getVersion.php";
	public static final String POST_LOGOUT=BASE_URL+"logoutUser.php";

}
