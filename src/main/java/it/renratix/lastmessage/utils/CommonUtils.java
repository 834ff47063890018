/*
 * Static Android helpers with no shared state. disableRotation locks an activity to its current
 * screen orientation, and enableRotation releases that lock. isMyServiceRunning scans the running
 * services for BatteryMonitoringService. isTheRightDay checks today's weekday against a day list.
 * getCalendarFromTime turns an hour-minute string into a Calendar for today.
 */
package it.renratix.lastmessage.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import it.renratix.lastmessage.service.BatteryMonitoringService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CommonUtils {

    /**
     * Reads both the display rotation and the configuration orientation, because one rotation can
     * mean portrait on one device and landscape on another; the pair chooses between the plain and
     * the reverse request. An orientation that is neither portrait nor landscape leaves the
     * request unchanged.
     */
    public static void disableRotation(Activity activity) {
        int rotation = 0;
        int currentScreenOrientation = activity.getResources().getConfiguration().orientation;
        rotation = activity.getWindowManager().getDefaultDisplay()
                .getOrientation();

        int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
        int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

        // On Froyo and older, the two reverse values fall back to plain landscape and portrait, so
        // an upside-down device is locked the normal way up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // Rotations 180 and 270 ask for the reverse variant. Rotation 90 and the default case,
        // which covers ROTATION_0 and any other value, ask for the plain one. Example: rotation
        // 270 with a landscape configuration requests SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        switch (rotation) {
            case Surface.ROTATION_270:
                if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT); // has to be
                // portrait
                else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // has to
                // be
                // landscape
                break;
            case Surface.ROTATION_180:
                if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT); // has to be
                // portrait
                else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // has to
                // be
                // landscape
                break;
            case Surface.ROTATION_90:
                if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (currentScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Unspecified lets the system choose the orientation again, which undoes disableRotation.
     */
    public static void enableRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Matches by fully qualified class name, so only BatteryMonitoringService counts.
     * Integer.MAX_VALUE asks for every running service. The loop stops at the first match, and an
     * empty list gives false.
     */
    public static boolean isMyServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (BatteryMonitoringService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static boolean isTheRightDay(String daysNumber) {
        // split takes a regular expression, and "|" matches the empty string, so the text is cut
        // into single characters with the separators kept: "2|4" gives "2", "|", "4". Each day
        // must therefore be one digit, which DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday)
        // satisfy; on a Monday, value 2, that example returns true.
        List<String> list = Arrays.asList(daysNumber.split("|"));
        Calendar c = Calendar.getInstance();
        int dayOfTheWeek = c.get(Calendar.DAY_OF_WEEK);
        Log.d("LastMessageService",
                "Giorno della settimana attuale è attivo ? " + String.valueOf(list
                        .contains(String.valueOf(dayOfTheWeek))));
        return list.contains(String.valueOf(dayOfTheWeek));
    }

    /**
     * Accepts "HH" or "HH:mm"; anything after the second part is ignored, so "8:30:15" gives
     * 08:30:00.000 today. Calendar is lenient by default, so out-of-range numbers roll over
     * instead of failing: "25:00" becomes 01:00 the next day. An empty or non-numeric part returns
     * null, while a null argument throws before the try.
     */
    public static Calendar getCalendarFromTime(String time) {
        String[] splits = time.split(":");
        Calendar c = null;
        try {
            int hh = Integer.parseInt(splits[0]);
            int mm = 0;
            if (splits.length > 1) {
                mm = Integer.parseInt(splits[1]);
            }
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hh);
            c.set(Calendar.MINUTE, mm);
            // Zeroing seconds and milliseconds puts the result exactly on the minute, so two
            // results for the same time on the same day compare equal.
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } catch (Exception ex) {
            // invalid time: null is returned
            c = null;
        }
        return c;
    }
}
