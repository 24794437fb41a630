/*
 * Keeps the app's per-user state as key/value pairs through static save/get pairs that share one
 * key each, mostly in the default SharedPreferences. The state covers login details, counters,
 * push content, theme and skin, prayer-time alarm settings, bookmarks, search records and order
 * data. Every getter returns a fixed default when nothing has been saved. JSON-valued settings are
 * stored as strings, and their save methods merge the new keys into the current object rather than
 * replacing it, so a partial update keeps the other entries. Writes use apply(), so the next get
 * sees the new value at once while the disk write finishes in the background.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆的相关状态信息管理
 */
public class UserSettings {

    /**
     * A null or empty password returns before any write, so the previously stored password stays;
     * this method cannot clear it.
     */
    public static void savePassword(Context ctx, String pswd) {
        if (pswd == null || pswd.length() == 0) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_password", pswd);
        editor.apply();
    }

    /**
     * Returns "" when no password has been saved, the same default as the username, user id and
     * avatar link getters.
     */
    public static String getPassword(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("login_password", "");
    }

    /**
     * Unlike savePassword, this writes whatever it is given, so passing "" replaces the stored
     * username with an empty value.
     */
    public static void saveUsername(Context ctx, String username) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_username", username);
        editor.apply();
    }

    public static String getUsername(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("login_username", "");
    }

    public static void saveUserId(Context ctx, String user_id) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_id", user_id);
        editor.apply();
    }

    public static String getUserId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_id", "");
    }

    public static void saveUserAvatarLink(Context ctx, String link) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_avatar_link", link);
        editor.apply();
    }

    public static String getUserAvatatLink(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_avatar_link", "");
    }

    /**
     * A null type is ignored, so the stored value can be replaced but never removed here; it is
     * written under "user_push_notification_token", the key getWeiXinShareType reads.
     */
    public static void saveWeixinShareType(Context ctx, String type) {
        if (null == type) return;
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_push_notification_token", type);
        editor.apply();
    }

    /**
     * The default is null rather than "", so callers must null-check the result before using it.
     */
    public static String getWeiXinShareType(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("user_push_notification_token", null);
    }

    public static void saveUserLoginType(Context ctx, String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Login_Type", type);
        editor.apply();
    }

    /**
     * Falls back to "phone" when no login type has been stored.
     */
    public static String getUserLoginType(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("Login_Type", "phone");
    }

    public static void saveInvitationCode(Context ctx, String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("invitationCode", code);
        edit.apply();
    }

    /**
     * Returns "000000" until a code is saved.
     */
    public static String getInvitationCode(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("invitationCode", "000000");
    }

    public static void saveInvitationCodeStatus(Context ctx, int status) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("invitationCodeStatus", status);
        editor.apply();
    }

    /**
     * Returns 1 when no status has been saved.
     */
    public static int getInvitationCodeStatus(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("invitationCodeStatus", 1);
    }

    public static void saveTheme(Context ctx, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("save_theme_index", index);
        editor.apply();
    }

    /**
     * Theme and skin (getSkin) are separate int keys, and both default to index 0.
     */
    public static int getTheme(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("save_theme_index", 0);
    }

    /**
     * The object is stored in its toString() form; a null usecase throws NullPointerException
     * before anything is written.
     */
    public static void saveUsecase(Context ctx, JSONObject usecase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("save_usecase_for_singleton", usecase.toString());
        editor.apply();
    }

    /**
     * Never returns null: a missing value parses the "{}" default, and if the stored text fails to
     * parse, the empty object created before the try is returned.
     */
    public static JSONObject getUsecase(Context ctx) {
        String usecaseStr = PreferenceManager.getDefaultSharedPreferences(ctx).getString("save_usecase_for_singleton", "{}");
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(usecaseStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Push content, pronunciation and type are three independent keys, and each of their getters
     * returns "" until its save has run.
     */
    public static void savePushContent(Context ctx, String content) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_content", content);
        editor.apply();
    }

    public static String getPushContent(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("push_content", "");
    }

    public static void savePushPronounce(Context ctx, String pronounce) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_pronounce", pronounce);
        editor.apply();
    }

    public static String getPushPronounce(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("push_pronounce", "");
    }

    public static void savePushType(Context ctx, String type) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_type", type);
        editor.apply();
    }

    public static String getPushType(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("push_type", "");
    }

    public static void saveSkin(Context ctx, int index) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("save_skin_index", index);
        editor.apply();
    }

    public static int getSkin(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("save_skin_index", 0);
    }

    public static void savePhoneNumber(Context ctx, String number) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone_number", number);
        editor.apply();
    }

    public static String getPhoneNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("phone_number", "");
    }

    public static void  saveSecretKey(Context ctx, String key) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("secretKey", key);
        editor.apply();
    }

    public static String getSecretKey(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("secretKey", "");
    }

    public static void  saveDeviceId(Context ctx, String id) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", id);
        editor.apply();
    }

    public static String getDeviceId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("device_id", "");
    }


    /**
     * Reading also writes: the first call finds no "first_launch" value, stores one and returns
     * true, and every later call returns false. A second call in the same run already returns
     * false, so callers should keep the first result.
     */
    public static boolean isFirstLaunch(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String value = sp.getString("first_launch", "");
        if (!value.equals("")) {
            return false;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("first_launch", "true"); //在此处写什么都可以,纯粹是为了在xml文件里面生成一项
            editor.apply();
            return true;
        }
    }

    /**
     * The flag lives in a preference file of its own named "isFirst", not the default preferences,
     * so it is independent of isFirstLaunch; after this runs, getIsFirst returns false.
     */
    public static void setIsFirst(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isFirst", false);
        edit.apply();
    }

    /**
     * Returns true until setIsFirst has run once.
     */
    public static boolean getIsFirst(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirst", true);
    }

    /**
     * Follows the same pattern as setIsFirst with a separate file and key, "isFirstLauch", so the
     * two flags are set and read independently.
     */
    public static void setIsFirstLauchSP(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("isFirstLauch", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isFirstLauch", false);
        edit.apply();
    }

    public static boolean getIsFirstLauchSP(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("isFirstLauch", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstLauch", true);
    }

    /**
     * Returns the stored object when one exists; otherwise it builds a default mapping each of the
     * seven names to alarm index 5. These defaults are not written back here;
     * saveSelectedAlarmSounds persists them on its first save.
     */
    public static JSONObject getSelectedAlarmSounds(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = prefs.getString("alarm_audio_names", null);
        // These are the default keys; "imsak" is not among them, unlike the defaults for the
        // adjustment and activation settings below.
        String[] prayerNameList = new String[]{"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};
        JSONObject result = new JSONObject();
        try {
            if (string != null) {
                result = new JSONObject(string);
            } else {
                for (int i = 0; i < prayerNameList.length; i++) {
                    int alarmIdx;
                    String name = prayerNameList[i];
                    // Both branches assign 5, so every name gets 5 whichever branch runs.
                    if (i == 1 && i == 4) // sunrise, sunset
                        alarmIdx = 5;
                    else // fajr, asr, dhuhr, maghrib, isha
                        alarmIdx = 5;
                    result.put(name, alarmIdx);
                }
            }
        } catch (JSONException e) {
            // A stored string that fails to parse ends up here, and the method returns the empty
            // object assigned before the try, not the defaults.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Merges instead of replacing: it starts from the current object, or the defaults, and
     * overwrites only the keys present in newJson. Example: stored {"fajr":5,"asr":5,...} with
     * newJson {"asr":2} gives {"fajr":5,"asr":2,...}, and keys absent from newJson are kept.
     */
    public static void saveSelectedAlarmSounds(Context ctx, JSONObject newJson) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject json = getSelectedAlarmSounds(ctx);

        Iterator<String> names = newJson.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                json.put(name, newJson.get(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Writes the merged object whole, so the first save also stores the default entries for
        // names the caller did not pass.
        editor.putString("alarm_audio_names", json.toString());
        editor.apply();
    }

    /**
     * Returns per-prayer values that default to 0 for all eight names, including "imsak". It
     * returns null only when a stored string fails to parse, so callers need a null check.
     */
    public static JSONObject getPrayTimeAdjustSecondDelta(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = prefs.getString("pray_time_incrementals", null);
        try {
            if (string == null)
                string = "{\"imsak\":0, \"fajr\":0, \"sunrise\":0, \"dhuhr\":0, \"asr\":0, \"sunset\":0, \"maghrib\":0, \"isha\":0}";
            return new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same merge as saveSelectedAlarmSounds, starting from the stored object or the
     * all-zero default. If the stored string fails to parse, the outer catch skips the write, so
     * the update is dropped and the old value stays.
     */
    public static void savePrayTimeAdjustSecondDelta(Context ctx, JSONObject newJson) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = prefs.getString("pray_time_incrementals", null);
        try {
            if (string == null)
                string = "{\"imsak\":0, \"fajr\":0, \"sunrise\":0, \"dhuhr\":0, \"asr\":0, \"sunset\":0, \"maghrib\":0, \"isha\":0}";
            JSONObject json = new JSONObject(string);

            Iterator<String> names = newJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                try {
                    json.put(name, newJson.get(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pray_time_incrementals", json.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * By default "imsak" and "sunrise" are false and the other six names are true; it returns null
     * only when a stored string fails to parse.
     */
    public static JSONObject getPrayTimeAlarmActivation(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = prefs.getString("pray_time_alarm_on", null);
        try {
            if (string == null)
                string = "{\"imsak\":false, \"fajr\":true, \"sunrise\":false, \"dhuhr\":true, \"asr\":true, \"sunset\":true, \"maghrib\":true, \"isha\":true}";
            return new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges newJson into the stored or default object before writing. Example: on a fresh
     * install, newJson {"isha":false} stores the default object with only isha switched to false.
     */
    public static void savePrayTimeAlarmActivation(Context ctx, JSONObject newJson) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String string = prefs.getString("pray_time_alarm_on", null);
        try {
            if (string == null)
                string = "{\"imsak\":false, \"fajr\":true, \"sunrise\":false, \"dhuhr\":true, \"asr\":true, \"sunset\":true, \"maghrib\":true, \"isha\":true}";
            JSONObject json = new JSONObject(string);

            Iterator<String> names = newJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                try {
                    json.put(name, newJson.get(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pray_time_alarm_on", json.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveVipEndTime(Context ctx, String time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vip_end_time", time);
        editor.apply();
    }

    public static String getVipEndTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("vip_end_time", "");
    }

    public static void saveFUserId(Context ctx, String fuserId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("f_user_id", fuserId);
        editor.apply();
    }

    /**
     * Reads no preference: the id comes from the device's Settings.Secure.ANDROID_ID passed
     * through MD5Utils.MD5, so it depends on the device and not on what saveFUserId stored.
     */
    public static String getFUserId(Context ctx) {
        String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String fUserId = MD5Utils.MD5(android_id);
        return fUserId;
    }

    public static void  saveTotalCount(Context ctx, int num) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("total_times", num);
        editor.apply();
    }

    /**
     * Returns 3 until a count is saved; the "shibie_times" and "fanyi_times" counters below
     * default to 0.
     */
    public static int  getTotalCount(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("total_times", 3);
    }

    public static void  saveShibieTimes(Context ctx, int num) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("shibie_times", num);
        editor.apply();
    }

    public static int  getShibieTimes(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("shibie_times", 0);
    }

    public static void  saveFanyiTimes(Context ctx, int num) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fanyi_times", num);
        editor.apply();
    }

    public static int  getFanyiTimes(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("fanyi_times", 0);
    }

    public static void  saveMaxSearchNumber(Context ctx, int num) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("maxSearchNumber", num);
        editor.apply();
    }

    /**
     * Returns 2 when nothing has been saved, while the running searchNumber starts at 0.
     */
    public static int  getMaxSearchNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("maxSearchNumber", 2);
    }

    public static void  saveSearchNumber(Context ctx, int num) {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("searchNumber", num);
        editor.apply();
    }

    public static int  getSearchNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("searchNumber", 0);
    }

    /**
     * Stored as a long with a default of 0; getLong throws ClassCastException if another type was
     * put under "searchTime", so this key must only be written here.
     */
    public static void saveSearchLongTime(Context ctx, long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("searchTime", time);
        editor.apply();
    }

    public static long getSearchLongTime(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong("searchTime", 0);
    }

    public static void  saveActiveCurrentSearchTime(Context ctx, int time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("active_current_search_times", time);
        editor.apply();
    }

    public static int getActiveCurrentSearchTime(Context ctx) {
        // Returns 60 until a value is saved.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("active_current_search_times", 60);
    }

    /**
     * The domain string itself is the preference key, so it shares one namespace with the fixed
     * keys in this class and must not match any of them. A null or empty list or domain returns
     * without writing, which leaves earlier cookies for that domain in place.
     */
    public static void saveCookies(Context ctx, List<String> cookies, String domain) {
        if (cookies == null || cookies.size() == 0 || domain == null || domain.length() == 0) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        // Cookies are joined with ";": ["a=1", "b=2"] is stored as "a=1;b=2".
        editor.putString(domain, TextUtils.join(";", cookies.toArray()));
        editor.apply();
    }

    /**
     * Returns the joined string as stored, not split; it is "" for a null or empty domain or when
     * nothing has been saved.
     */
    public static String getCookies(Context ctx, String domain) {
        if (domain == null || domain.length() == 0) {
            return "";
        }
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(domain, "");
    }

    /**
     * Bookmarks are kept as a set of decimal strings; adding a number already present changes
     * nothing, because the set holds one copy of each.
     */
    public static void setBookmark(Context ctx, int bk) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Set<String> bookmarksSet = prefs.getStringSet("bookmarks", null);
        if (null == bookmarksSet)
            bookmarksSet = new HashSet<String>();
        else // the returned set must not be modified in place
            bookmarksSet = new HashSet<String>(bookmarksSet);
        bookmarksSet.add(String.valueOf(bk));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("bookmarks", bookmarksSet);
        editor.apply();
    }

    /**
     * With no stored set there is nothing to remove and nothing is written; a number that is not
     * in the set still rewrites an unchanged copy.
     */
    public static void removeBookmark(Context ctx, int bk) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Set<String> bookmarksSet = prefs.getStringSet("bookmarks", null);
        if (null != bookmarksSet) {
            Set<String> updated = new HashSet<String>(bookmarksSet);
            updated.remove(String.valueOf(bk));
            prefs.edit().putStringSet("bookmarks", updated).apply();
        }
    }

    /**
     * Returns an empty list, never null, when no bookmarks exist.
     */
    public static List<Integer> loadBookmarks(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Set<String> bookmarksSet = prefs.getStringSet("bookmarks", null);
        if (null == bookmarksSet)
            return new ArrayList<Integer>();
        List<String> bookmarksList = new ArrayList<String>(bookmarksSet);
        List<Integer> bookmarksIntegers = new ArrayList<Integer>();
        for (int i = 0; i < bookmarksList.size(); ++i)
            bookmarksIntegers.add(Integer.valueOf(bookmarksList.get(i)));
        // Sorting is numeric, because a set has no order: {"12", "3"} becomes [3, 12], whereas
        // string order would put "12" first.
        Collections.sort(bookmarksIntegers);
        return bookmarksIntegers;
    }

    public static void saveSystemTime(Context ctx, String time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("system_time", time);
        editor.apply();
    }

    public static String getSystemTime(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("system_time", "");
    }

    public static void saveLinkedTypes(Context ctx, String linkedTypes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("linked_types", linkedTypes);
        editor.apply();
    }

    public static String getLinkedTypes(Context ctx) {
        // The default is a single space, not "", so an emptiness check on the result fails before
        // anything has been saved.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("linked_types", " ");
    }

    /**
     * These path methods only resolve an absolute path in the app's database directory; they do
     * not open or create the database file.
     */
    public static String variantDatabasePath(Context ctx) {
        return ctx.getDatabasePath("arabic_variant.db").getAbsolutePath();
    }

    public static String rtDictDatabasePath(Context ctx) {
        return ctx.getDatabasePath("rtdict.db").getAbsolutePath();
    }

    public static String userDatabasePath(Context ctx) {
        return ctx.getDatabasePath("UserData.db").getAbsolutePath();
    }

    /**
     * Stores the set it is given. A set obtained from getWordSearchRecordIndexSet should be copied
     * before it is changed, as setBookmark does, rather than modified in place and passed back.
     */
    public static void saveWordSearchRecordIndexSet(Context ctx, Set<String> wordSearchRecordIndexSet) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("word_search_record_index");
        editor.putStringSet("word_search_record_index", wordSearchRecordIndexSet);
        editor.apply();
    }

    public static Set<String> getWordSearchRecordIndexSet(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns null, not an empty set, when nothing has been saved.
        return prefs.getStringSet("word_search_record_index", null);
    }

    /**
     * Merges recordsJson into the current records key by key. When nothing is stored, or the
     * stored text fails to parse, getWordSearchRecord gives null and the merge starts from an
     * empty object, so unparseable old records are replaced by the new ones alone.
     */
    public static void saveWordSearchRecord(Context ctx, JSONObject recordsJson) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject json = getWordSearchRecord(ctx);
        if (json == null)
            json = new JSONObject();

        Iterator<String> names = recordsJson.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                json.put(name, recordsJson.get(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        editor.putString("save_new_word_record_sp", json.toString());
        editor.apply();
    }

    /**
     * Returns null both when no record has been saved and when the stored text fails to parse.
     */
    public static JSONObject getWordSearchRecord(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String recordStr = prefs.getString("save_new_word_record_sp", null);
        if (recordStr == null)
            return null;
        JSONObject json = null;
        try {
           json = new JSONObject(recordStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static void savePayState(Context ctx, int state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("payState", state);
        editor.apply();
    }

    public static int getPayState(Context ctx) {
        // Returns -1 before any pay state has been saved.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("payState", -1);
    }

    public static void saveOrderNumber(Context ctx, String number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("order_number", number);
        editor.apply();
    }

    /**
     * The order number, verify order number and verify pay type are separate string keys, each
     * defaulting to "".
     */
    public static String getOrderNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("order_number", "");
    }

    public static void saveVerifyOrderNumber(Context ctx, String number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("verify_order_number", number);
        editor.apply();
    }

    public static String getVerifyOrderNumber(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("verify_order_number", "");
    }

    public static void saveVerifyOrderType(Context ctx, String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("verify_order_pay_type", type);
        editor.apply();
    }

    public static String getVerifyOrderType(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("verify_order_pay_type", "");
    }
}
