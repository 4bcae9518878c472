/*
 * Four distinct integer codes that label publish, location and settings requests, so their results
 * can be told apart.
 */
package com.galrabex;

public class IntentRequestCodes {
    public static final int PUBLISH_NEW_MESSAGE = 1;
    public static final int PUBLISH_NEW_COMMENT = 2;
    public static final int REQUEST_LOCATION = 3;
    public static final int REQUEST_SETTINGS = 4;
}
