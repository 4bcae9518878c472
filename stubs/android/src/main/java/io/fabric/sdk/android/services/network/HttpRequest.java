// Replacement for Fabric's HttpRequest, only its Base64.encodeBytes, over android.util.Base64.
package io.fabric.sdk.android.services.network;

public class HttpRequest {

    public static class Base64 {

        /** Standard Base64 of the bytes, without line breaks. */
        public static String encodeBytes(byte[] source) {
            return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
        }
    }
}
