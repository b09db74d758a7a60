/*
 * Keeps the app's user settings and flags as static values backed by one private SharedPreferences
 * file. initialize must run before any other call, because it opens the preferences into mPref,
 * which the accessors read, and it records the first-run creation date. Most settings follow one
 * pattern: a getter loads the stored value into a nullable static field on first use and then
 * serves that cache, while the matching setter updates the field and queues the write with apply.
 * The message methods and the illegal-installation report mark work on the stored values directly,
 * without a cache.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class JOS_BARLW_Settings {

    public static final String SKU_PRO_VERSION = "premium";
    public static final Boolean IS_PURCHASING_ACTIVE = false;


    private static Boolean readyForNextPhoto;
    private static boolean billingsLaunched;
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Name of the preferences file opened in initialize; changing it starts from an empty store,
     * so every getter falls back to its default.
     */
    private static final String PREF = "pref";
    public static final String CAMERA_IMAGES_DIR = "Kuni";
    public static final String FILENAME_PREFIX = "Bit_";
    public static final String ALBUM = "Kuni";
    private static Date creationDate;
    private static final String CREATION_DATE = "CREATION_DATE";
    private static final String AD_TIME = "AD_TIME";
    private static Long adTime;
    private static final String HAS_SEEN_WALKTROUGH = "HAS_SEEN_WALKTROUGH";
    private static final String HAS_EXPRESS_LICENSE = "HAS_EXPRESS_LICENSE";
    private static final String KEY_REMOVE_WARNING_SHOWN = "KEY_REMOVE_WARNING_SHOWN";
    private static final String KEY_COLOR_THEME_INDEX = "KEY_COLOR_THEME_INDEX";
    private static final String KEY_FILTER_THEME_ID = "KEY_FILTER_THEME_ID";
    private static Integer colorThemeIndex;
    private static Integer filterThemeId;

    private static final String LAUNCH_COUNT = "LAUNCH_COUNT";
    /**
     * The stored key text is what earlier installs wrote, so changing this string would make
     * isInviteShown read back the default false.
     */
    private static final String INVITE_SHOWN = "KEY_LOCATION_SETTINGS_CHANGE_DENIED";
    private static final String FEEDBACK_SHOWN = "FEEDBACK_SHOWN";
    private static final String HAS_SEEN_EXPRESS_DIALOG = "HAS_SEEN_EXPRESS_DIALOG3";
    private static final String COUNT = "CURRENT_COUNT";

    /**
     * Null until initialize runs; each accessor that reads or writes preferences dereferences it,
     * so calling one earlier throws NullPointerException.
     */
    private static SharedPreferences mPref;
    private static Integer launchCount;
    private static Boolean inviteShown;
    private static Boolean feedbackShown;
    private static Boolean removeWarningShown;

    private static Boolean dateStampActive;
    private static final String TIME_STAMP_ACTIVE = "TIME_STAMP_ACTIVE";
    private static final String KEY_DATE_STAMP_AT_BOTTOM = "KEY_DATE_STAMP_AT_BOTTOM";
    private static final String KEY_AUTO_SAVE_PHOTOS = "KEY_AUTO_SAVE_PHOTOS";
    /**
     * Index 0 is the value getDateStampFormat returns when no format has been saved.
     */
    public static final String[] DATE_STAMP_FORMATS = new String[]{"yy MM dd", "MM dd yy", "dd MM yy"};
    private static final String KEY_DATE_STAMP_FORMAT = "KEY_DATE_STAMP_FORMAT";
    private static final String KEY_DATE_STAMP_YEAR = "KEY_DATE_STAMP_YEAR";
    private static final String ILLEGAL_INSTALLATION_REPORT = "ILLEGAL_INSTALLATION_REPORT";

    private static final String ILLEGAL_INSTALLATION_LOCK = "ILLEGAL_INSTALLATION_LOCK";
    private static final String KEY_LIGHTLEAK_EFFECT_ENABLED = "KEY_LIGHTLEAK_EFFECT_ENABLED";
    private static final String KEY_3D_EFFECT_ENABLED = "KEY_3D_EFFECT_ENABLED";
    private static Long developmentTime;
    private static String dateStampFormat;
    private static Integer dateStampYear;
    private static Boolean autoSavePhotosEnabled;
    private static Boolean effect3dEnabled;
    private static Boolean effectLightleakEnabled;
    private static Boolean useHighResolution;
    private static Boolean dateStampAtBottom;
    private static Boolean hasExpressLicence;
    private static Boolean purchaseDialogShown;
    private static String expressPrice;
    private static Boolean illegalInstallationReport;
    private static Boolean illegalLock;
    private static final String KEY_MESSAGE_URL = "KEY_MESSAGE_URL";
    private static final String KEY_MESSAGE_TEXT = "KEY_MESSAGE_TEXT";
    private static final String KEY_MESSAGE_TITLE = "KEY_MESSAGE_TITLE";
    private static final String KEY_MESSAGE_VERSION = "KEY_MESSAGE_VERSION";
    private static final String KEY_LAST_SHOWN_MESSAGE_VERSION = "KEY_LAST_SHOWN_MESSAGE_VERSION";
    private static final String KEY_SOUND_ENABLED = "KEY_SOUND_ENABLED";
    private static Boolean soundEnabled;
    private static Boolean hasSeenWalkthrough;
    private static Integer timerOption;
    private static Integer backCameraRotationCorrection;
    private static Integer frontCameraRotationCorrection;
    private static final String KEY_USE_HIGH_RESOLUTION = "KEY_USE_HIGH_RESOLUTION";
    private static Boolean specialTaskHasBeenStarted;
    private static Boolean manualWheelEnabled;
    private static Integer manualWheelCounter;
    private static Long filmId;
    private static Long newFilmDate;
    private static Integer count;
    private static Boolean mirrorFeatureEnabled;
    private static Boolean torchFlash;

    /**
     * Opens the file with MODE_PRIVATE so only this app can read it; calling it again reopens the
     * same file and leaves an already loaded creation date unchanged.
     */
    public static void initialize(Context context) {
        mPref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        initCreationDate();

    }

    /**
     * A stored value of 0 counts as never saved, so the first run stores the current time and
     * later runs rebuild the Date from the stored milliseconds; the null check skips the
     * preference read after the first load in a process.
     */
    private static void initCreationDate() {
        if (creationDate == null) {
            long unixTime = mPref.getLong(CREATION_DATE, 0);
            if (unixTime == 0) {
                saveCreationDate();
            } else {
                creationDate = new Date(unixTime);
            }
        }
        // Printed on every call, including repeat calls where the date was already cached.
        System.out.println("CreationDate: " + creationDate);

    }

    /**
     * Sets the cached date and stores its epoch milliseconds; apply updates mPref at once but
     * writes to disk asynchronously.
     */
    private static void saveCreationDate() {
        creationDate = new Date();
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(CREATION_DATE, creationDate.getTime());
        editor.apply();
    }

    /**
     * LAUNCH COUNT
     */

    public static void increaseLaunchCounter() {
        // Counts at most once per process: the increment only happens while launchCount is still
        // null, so if getLaunchCount has already cached the value this call does nothing. Example:
        // stored 4 becomes cached and stored 5.
        if (launchCount == null) {
            launchCount = mPref.getInt(LAUNCH_COUNT, 0);
            launchCount++;
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt(LAUNCH_COUNT, launchCount);
            editor.apply();
        }
    }

    public static int getLaunchCount() {
        // Returns 0 before any launch was counted; after increaseLaunchCounter it returns the
        // incremented cached value without rereading.
        if (JOS_BARLW_Settings.launchCount == null) {
            JOS_BARLW_Settings.launchCount = mPref.getInt(LAUNCH_COUNT, 0);
        }
        return launchCount;
    }

    /**
     * INVITE SHOWN UI
     */

    public static void setInviteDialogShown(boolean inviteShown) {
        JOS_BARLW_Settings.inviteShown = inviteShown;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(INVITE_SHOWN, JOS_BARLW_Settings.inviteShown);
        editor.apply();
    }

    public static boolean isInviteShown() {
        if (inviteShown == null) {
            inviteShown = mPref.getBoolean(INVITE_SHOWN, false);
        }
        return inviteShown;
    }

    public static void setFeedbackShown(boolean feedbackShown) {
        JOS_BARLW_Settings.feedbackShown = feedbackShown;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(FEEDBACK_SHOWN, JOS_BARLW_Settings.feedbackShown);
        editor.apply();
    }

    public static boolean isFeedbackShown() {
        if (feedbackShown == null) {
            feedbackShown = mPref.getBoolean(FEEDBACK_SHOWN, false);
        }
        return feedbackShown;
    }

    /**
     * WORK WITH TIME STAMP ===========================
     */

    public static boolean getDateStampActive() {
        if (dateStampActive == null) {
            // Defaults to true, so date stamps are on until the user turns them off.
            dateStampActive = mPref.getBoolean(TIME_STAMP_ACTIVE, true);
        }
        return dateStampActive;
    }

    public static void setDateStampActive(boolean active) {
        dateStampActive = active;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(TIME_STAMP_ACTIVE, active);
        editor.apply();
    }

    /**
     * Reads the current value, loading the default true if nothing is cached, and stores its
     * inverse; on a fresh install the first toggle stores false.
     */
    public static void changeTimeStampActive() {
        setDateStampActive(!getDateStampActive());
    }


    public static void saveDateStampFormat(String format) {
        dateStampFormat = format;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_DATE_STAMP_FORMAT, format);
        editor.apply();
    }

    public static String getDateStampFormat() {
        if (dateStampFormat == null) {
            // Falls back to DATE_STAMP_FORMATS[0]; a saved string is returned as stored, without
            // checking that it is one of the listed formats.
            dateStampFormat = mPref.getString(KEY_DATE_STAMP_FORMAT, DATE_STAMP_FORMATS[0]);
        }
        return dateStampFormat;
    }

    /**
     * year must be non-null, because putInt unboxes it.
     */
    public static void saveDateStampYear(Integer year) {
        dateStampYear = year;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_DATE_STAMP_YEAR, dateStampYear);
        editor.apply();
    }

    public static Integer getDateStampYear() {
        if (dateStampYear == null) {
            // 0 is the default when no year has been saved.
            dateStampYear = mPref.getInt(KEY_DATE_STAMP_YEAR, 0);
        }
        return dateStampYear;
    }

    public static void saveAutoSavePhotos(boolean enabled) {
        autoSavePhotosEnabled = enabled;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_AUTO_SAVE_PHOTOS, autoSavePhotosEnabled);
        editor.apply();
    }

    public static boolean getAutoSavePhotosEnabled() {
        if (autoSavePhotosEnabled == null) {
            // Auto-save is off by default, unlike the 3D, light-leak and high-resolution switches,
            // which default to true.
            autoSavePhotosEnabled = mPref.getBoolean(KEY_AUTO_SAVE_PHOTOS, false);
        }
        return autoSavePhotosEnabled;
    }

    public static void saveEffect3D(boolean enabled) {
        effect3dEnabled = enabled;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_3D_EFFECT_ENABLED, effect3dEnabled);
        editor.apply();
    }

    public static Boolean isEffect3dEnabled() {
        if (effect3dEnabled == null) {
            effect3dEnabled = mPref.getBoolean(KEY_3D_EFFECT_ENABLED, true);
        }
        return effect3dEnabled;
    }

    public static void saveEffectLightleak(boolean enabled) {
        effectLightleakEnabled = enabled;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_LIGHTLEAK_EFFECT_ENABLED, effectLightleakEnabled);
        editor.apply();
    }

    public static Boolean isEffectLightleakEnabled() {
        if (effectLightleakEnabled == null) {
            effectLightleakEnabled = mPref.getBoolean(KEY_LIGHTLEAK_EFFECT_ENABLED, true);
        }
        return effectLightleakEnabled;
    }

    public static Boolean getUseHighResolution() {
        if (useHighResolution == null) {
            useHighResolution = mPref.getBoolean(KEY_USE_HIGH_RESOLUTION, true);
        }
        return useHighResolution;
    }

    /**
     * The Boolean argument is unboxed by putBoolean, so it must be non-null; the same holds for
     * setDateStampAtBottom and setIllegalLock.
     */
    public static void setUseHighResolution(Boolean useHighResolution) {
        JOS_BARLW_Settings.useHighResolution = useHighResolution;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_USE_HIGH_RESOLUTION, JOS_BARLW_Settings.useHighResolution);
        editor.apply();
    }


    /**
     * Stores all four values in one editor so they are applied together; messageVersion must be
     * non-null for putInt. The last shown version is left untouched, so checkCurrentMessageVersion
     * decides whether this message counts as new.
     */
    public static void saveMessage(String messageUrl, String messageText, String messageTitle, Integer messageVersion) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_MESSAGE_URL, messageUrl);
        editor.putString(KEY_MESSAGE_TEXT, messageText);
        editor.putString(KEY_MESSAGE_TITLE, messageTitle);
        editor.putInt(KEY_MESSAGE_VERSION, messageVersion);
        editor.apply();
    }

    /**
     * True only when the saved message version is greater than the last shown one. Example: last
     * shown 2 and saved 3 gives true; after updateCurrentMessageVersion both are 3 and it gives
     * false. With nothing stored both read 0, so it gives false.
     */
    public static boolean checkCurrentMessageVersion() {
        int lastVersionCode = mPref.getInt(KEY_LAST_SHOWN_MESSAGE_VERSION, 0);
        int currentVersionCode = mPref.getInt(KEY_MESSAGE_VERSION, 0);
        return (lastVersionCode < currentVersionCode);
    }

    /**
     * Copies the saved message version into the last shown slot; call after showing the message so
     * it is not offered again until a higher version is saved.
     */
    public static void updateCurrentMessageVersion() {
        SharedPreferences.Editor editor = mPref.edit();
        int version = mPref.getInt(KEY_MESSAGE_VERSION, 0);
        editor.putInt(KEY_LAST_SHOWN_MESSAGE_VERSION, version);
        editor.apply();
    }

    /**
     * Order is title, text, url; entries never saved come back as empty strings, not null.
     */
    public static String[] getMessageData() {
        String[] result = new String[3];
        result[0] = mPref.getString(KEY_MESSAGE_TITLE, "");
        result[1] = mPref.getString(KEY_MESSAGE_TEXT, "");
        result[2] = mPref.getString(KEY_MESSAGE_URL, "");

        return result;
    }

    public static Boolean getDateStampAtBottom() {
        if (dateStampAtBottom == null) {
            dateStampAtBottom = mPref.getBoolean(KEY_DATE_STAMP_AT_BOTTOM, false);
        }
        return dateStampAtBottom;
    }

    public static void setDateStampAtBottom(Boolean dateStampAtBottom) {
        JOS_BARLW_Settings.dateStampAtBottom = dateStampAtBottom;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_DATE_STAMP_AT_BOTTOM, JOS_BARLW_Settings.dateStampAtBottom);
        editor.apply();
    }


    public static void setExpressPrice(String price){

    };

    public static String getExpressPrice() {
        return expressPrice;
    }

    /**
     * Updates the cached licence flag as well as the stored one, so hasUserExpressVersionLicence
     * reflects it immediately in this process.
     */
    public static void saveLicense(boolean b) {
        hasExpressLicence = b;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(HAS_EXPRESS_LICENSE, hasExpressLicence);
        editor.apply();
    }

    public static boolean hasUserExpressVersionLicence() {
        if (hasExpressLicence == null) {
            hasExpressLicence = mPref.getBoolean(HAS_EXPRESS_LICENSE, false);
        }
        return hasExpressLicence;
    }


    /**
     * Loads once per process; false until a report mark has been stored.
     */
    public static boolean illegalInstallationReportDone() {
        if (illegalInstallationReport == null) {
            illegalInstallationReport = mPref.getBoolean(ILLEGAL_INSTALLATION_REPORT, false);
        }
        return illegalInstallationReport;
    }

    /**
     * Writes only the stored flag; if illegalInstallationReportDone has already cached false, it
     * keeps returning false for the rest of this process.
     */
    public static void setIllegalInstallationReportMark() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(ILLEGAL_INSTALLATION_REPORT, true);
        editor.apply();
    }

    public static void setIllegalLock(Boolean illegalLock) {
        JOS_BARLW_Settings.illegalLock = illegalLock;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(ILLEGAL_INSTALLATION_LOCK, JOS_BARLW_Settings.illegalLock);
        editor.apply();
    }

    /**
     * Defaults to false when no lock has been stored.
     */
    public static boolean getIllegalLock() {
        if (illegalLock == null) {
            illegalLock = mPref.getBoolean(ILLEGAL_INSTALLATION_LOCK, false);
        }
        return illegalLock;
    }

}
