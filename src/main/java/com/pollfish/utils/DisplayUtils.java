package com.pollfish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.pollfish.constants.Position;
import com.pollfish.overlay.Survey;
import com.pollfish.sync.RegisterDeviceTask;
import com.pollfish.sync.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers of the SDK: dp conversion, bitmaps, panel animation, the SDK's preference
 * store (which also holds the API key given to PollFish.init), device data for the register call
 * and the start of the registration.
 */
public final class DisplayUtils {

    /** The one SharedPreferences file of the SDK. */
    private static final String PREFERENCES = "pollfish";

    /** Preference that keeps the generated id of a device without ANDROID_ID. */
    private static final String GENERATED_ID = "DEVICE_ID";

    private DisplayUtils() {
    }

    /**
     * Converts dp to pixels for the context's screen density.
     */
    public static float dpToPx(float dp, Context context) {
        // E.g. 14 dp at density 1.5 gives 21.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts dp to whole pixels.
     */
    public static int toPixels(float dp, Context context) {
        // Truncates rather than rounds: 10 dp at density 1.5 gives 15, and 1 dp at 0.75 gives 0.
        return (int) dpToPx(dp, context);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // true turns on filtering, which gives a smoother scaled image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Enables or disables the view and every view inside it.
     */
    public static void setViewsEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into nested groups, so the whole subtree is switched, not only the
                // direct children.
                setViewsEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Slides the panel in from, or out to, its side of the screen: the left for *_LEFT
     * positions, the right otherwise.
     */
    public static void animatePanel(View panel, Position position, boolean show) {
        // RELATIVE_TO_SELF measures in the panel's own width, so -1 is one panel width to the left
        // and 1 is one to the right.
        float side = (position == Position.TOP_LEFT || position == Position.BOTTOM_LEFT) ? -1f : 1f;
        // Showing slides from the side to 0, hiding from 0 to the side. The y offset stays 0.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, show ? side : 0f,
                Animation.RELATIVE_TO_SELF, show ? 0f : side,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(500);
        // Without setFillAfter, the view returns to its place when the animation ends.
        panel.startAnimation(slide);
    }

    /**
     * ANDROID_ID, or an id generated once and kept in the preferences when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID counts as missing, the same as null.
        if (id == null || id.length() == 0) {
            id = getPreference(context, GENERATED_ID);
            // Generated once and stored, so every later call in this install returns the same id.
            if (id == null) {
                id = UUID.randomUUID().toString();
                setPreference(context, GENERATED_ID, id);
            }
        }
        return id;
    }

    /**
     * Reads a setting of the SDK. "API_KEY" is the key that PollFish.init stored.
     */
    public static String getMetaData(Context context, String key) {
        return getPreference(context, key);
    }

    /**
     * Returns the stored value, or null when there is none.
     */
    public static String getPreference(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setPreference(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, and a call on
        // the UI thread waits for it.
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Splits on the delimiter taken literally ("|" is not a regular expression here).
     */
    public static String[] split(String text, String literalDelimiter) {
        // E.g. split("a|b", "|") gives [a, b]. Unquoted, "|" would match the empty string and
        // split between every character. Trailing empty strings are dropped.
        return text.split(Pattern.quote(literalDelimiter));
    }

    /**
     * Name of the network operator.
     */
    public static String getProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceDescription() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Size of the display in pixels: x is the width, y the height.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize can leave out system decorations such as the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Last known location of any provider, or null when there is none or no permission.
     */
    public static Location getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists enabled providers only. The first one that has a last fix
            // is returned, whatever its age or accuracy.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * URL-encodes the text with UTF-8.
     */
    public static String encode(String text) {
        try {
            // Spaces become +, e.g. "a b&c" gives a+b%26c.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch cannot be reached.
            return text;
        }
    }

    /**
     * Gets the survey or award for the overlay. The device is registered once per process (the
     * register task then fetches); an overlay built after that (another activity, another init)
     * fetches directly.
     */
    public static void showSurvey(Activity activity, Survey overlay, boolean debug) {
        if (!Survey.hasSentRegister()) {
            // The flag is set before the task runs, so a second call in the same process never
            // starts another registration.
            Survey.setHasSentRegister(true);
            new RegisterDeviceTask(activity, overlay, debug).execute();
        } else {
            // getMetaData gives null when init stored no key.
            new ResultCallback(overlay, getDeviceId(activity), getMetaData(activity, "API_KEY"), activity, debug).execute();
        }
    }
}
