/*
 * Gathers stateless helpers used across the client: device and client identity strings,
 * connectivity and location checks, a hashed cache key, static map image URLs and time formatting.
 * Each method works only from its arguments, the system services reached through the given
 * Context, and the clock; nothing is kept between calls. The dialog helpers need a Context able to
 * show windows, such as an Activity. getTimeElapsedSince measures against getCurrentTimeInMillis,
 * which returns epoch milliseconds.
 */
package com.solnevex.peppertalk.io;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class IOUtils {

    /**
     * Template with two %s slots: the unencoded center coordinates and a complete "markers=..."
     * query pair.
     */
    private static String GOOGLE_MAP_STATIC = "https://maps.googleapis.com/maps/api/staticmap?center=%s&zoom=16&size=200x200&%s";

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the hardware serial unless it equals one of the two literals checked below, in which
     * case Settings.Secure.ANDROID_ID is returned instead.
     */
    public static String getDeviceId(Context context) {
        String serial = Build.SERIAL;
        if (serial.equals("0123456789ABCDEF") || serial.equals("unknown"))
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return serial;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not yet
        // connected also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Joins a fixed library label, the package name and its versionName in parentheses; if the
     * package lookup fails, the version is reported as "(0)".
     */
    public static String getXClient(Context context) {
        String client;
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;

            client = "Android PepperTalk(0.6.2) " + pInfo.packageName + "(" + version + ")";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            client = "Android PepperTalk(0.6.2) " + context.getPackageName() + "(0)";
        }

        return client;
    }

    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Set the title and text
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }


    /**
     * Returns "com.solnevex/" followed by 32 lowercase hex characters of the MD5 of the key's
     * bytes, or null for a null key. The same key always maps to the same value, which makes it
     * usable as a cache key. key.getBytes uses the platform default charset.
     */
    public static String getHash(String key) {
        String cacheKey;
        if (key == null) return null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            byte[] buffer = key.getBytes();
            mDigest.update(buffer);
            byte[] digest = mDigest.digest();
            cacheKey = "com.solnevex/";
            for (byte aDigest : digest) {
                int b = 0xFF & aDigest;
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0A becomes "10a" and then "0a" rather than "a".
                cacheKey += Integer.toHexString(b + 0x100).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the raw key is appended instead, so the result then has no
            // fixed length.
            cacheKey = "com.solnevex/" + key;
        }
        return cacheKey;
    }

    public static boolean isGpsEnabled(final Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Returns true when either GPS or network location is on. Only when both are off does it
        // show the dialog, and it returns false at once without waiting for the user's answer.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            // Opens the system location settings; the outcome is not reported
                            // back, so callers must check again later.
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * markerTitle is not used here. The center goes into the URL unencoded while the marker pair
     * is encoded; for 12.5,77.1 the marker value becomes color%3Ablue%7Clabel%3AP%7C12.5%2C77.1.
     * If encoding throws, marker stays empty and the URL ends in a bare "&".
     */
    public static String getStaticMapUrl(LatLng location, String markerTitle) {
        String center = location.latitude + "," + location.longitude;
        // The marker label is always "P" for this overload
        String label = "P";
        String marker_string = "color:blue|label:%s|%s";
        String marker = "";
        try {
            marker = "markers=" + URLEncoder.encode(String.format(Locale.US, marker_string, label, center), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format(Locale.US, GOOGLE_MAP_STATIC, center, marker);
    }

    /**
     * Builds the same URL as the LatLng overload, but the location string is used as given for
     * both center and marker, and a null title falls back to label "P".
     */
    public static String getStaticMapUrl(String location, String markerTitle) {
        if (markerTitle == null)
            markerTitle = "P";
        String marker_string = "color:blue|label:%s|%s";
        String marker = "";
        try {
            // As in the other overload, only the marker value is encoded, title included, so
            // "markers=" stays a literal query key.
            marker = String.format(Locale.US, marker_string, markerTitle, location);
            marker = "markers=" + URLEncoder.encode(marker, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format(Locale.US, GOOGLE_MAP_STATIC, location, marker);
    }

    public static String getTimeElapsedSince(long from) {
        long days, hours, minutes, seconds;
        // A future timestamp gives a negative diff, so every unit is zero or below and the seconds
        // branch runs, for example "-5 seconds ago".
        long diff = getCurrentTimeInMillis() - from;
        String time;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        days = diff / daysInMilli;
        diff = diff % daysInMilli;

        hours = diff / hoursInMilli;
        diff = diff % hoursInMilli;

        minutes = diff / minutesInMilli;
        diff = diff % minutesInMilli;

        seconds = diff / secondsInMilli;

        // Only the largest non-zero unit is reported, truncated. For example, diff 90,061,000 ms
        // gives days 1 with 3,661,000 ms left over, so the day branch is used even though an hour,
        // a minute and a second remain.
        if (days > 0) {
            time = days + (days == 1 ? " day " : " days ") + " ago";
        } else if (hours > 0) {
            time = hours + (hours == 1 ? " hour " : " hours ") + " ago";
        } else if (minutes > 0) {
            time = minutes + (minutes == 1 ? " minute" : " minutes ") + " ago";
        } else {
            time = seconds + (seconds == 1 ? " second " : " seconds ") + "ago";
        }
        return time;
    }

    /**
     * time must be epoch milliseconds as decimal text, and non-numeric text throws
     * NumberFormatException from Long.parseLong. The result is a 12-hour clock in the default time
     * zone, lowercased, such as "03:07 pm".
     */
    public static String getTimeFormat(String time) {
        long f = Long.parseLong(time);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(f);

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        return format.format(c.getTime()).toLowerCase();
    }

    public static String getCurrentTimeInMillisAsString() {
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    public static long getCurrentTimeInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static enum NETWORK_STATE {
        TYPE_WIFI, TYPE_MOBILE, TYPE_NOT_CONNECTED
    }

    /**
     * Only the Wi-Fi and mobile types are mapped; any other active network type, as well as no
     * network at all, gives TYPE_NOT_CONNECTED.
     */
    public static NETWORK_STATE getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NETWORK_STATE.TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return NETWORK_STATE.TYPE_MOBILE;
        }
        return NETWORK_STATE.TYPE_NOT_CONNECTED;
    }

    /**
     * getConnectivityStatus always returns one of the three constants, each handled below, so the
     * default branch is never taken and status is never null.
     */
    public static String getConnectivityStatusString(Context context) {
        NETWORK_STATE conn = getConnectivityStatus(context);
        String status = null;
        switch (conn) {
            case TYPE_WIFI:
                status = "Wifi enabled";
                break;
            case TYPE_MOBILE:
                status = "Mobile data enabled";
                break;
            case TYPE_NOT_CONNECTED:
                status = "Not connected to Internet";
                break;
            default:
                break;
        }
        return status;
    }
}
