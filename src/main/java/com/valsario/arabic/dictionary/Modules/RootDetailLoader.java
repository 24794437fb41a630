package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the root dictionary (rtdict.db, table root_dict: id, root, meaning). A lookup gives the
 * keys "root" and "meaning", or an empty map when the dictionary has no such root.
 */
public class RootDetailLoader {
    private Context context;

    public RootDetailLoader(Context context) {
        this.context = context;
    }

    private Map<String, String> query(String where, String arg) {
        Map<String, String> detail = new HashMap<>();
        String path = AssetDatabaseHelper.copyIfMissing(context, "rtdict.db", UserSettings.rtDictDatabasePath(context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select root, meaning from root_dict where " + where + " = ?", new String[]{arg});
        if (cursor.moveToFirst()) {
            detail.put("root", cursor.getString(0));
            detail.put("meaning", cursor.getString(1));
        }
        cursor.close();
        db.close();
        return detail;
    }

    public Map<String, String> getRootDetail(int index) {
        return query("id", String.valueOf(index));
    }

    /** The root's letters, with or without marks and spaces between them. */
    public Map<String, String> getRootDetailByWord(String word) {
        return query("root", ArabicRemoveSymbolHelper.removeSymbol(word).replace(" ", ""));
    }
}
