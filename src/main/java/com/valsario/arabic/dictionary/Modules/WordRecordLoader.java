/*
 * Stores, lists and deletes saved words in a caller-named table of the user SQLite database. The
 * database file comes from the "UserData.db" asset through AssetDatabaseHelper.copyIfMissing when
 * it is absent. Each public method except closeUserDataDB opens the database, runs its statements
 * and closes it again, so the shared userDataDB field holds a live connection only during one such
 * call. Table names are joined into the SQL text, while word values and ids are bound as
 * parameters.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.valsario.arabic.dictionary.Beans.ArabicBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WordRecordLoader {
  /**
   * Reassigned by every openUserDataDB call; closeUserDataDB needs a prior open, because before
   * the first open this field is null.
   */
  private SQLiteDatabase userDataDB;
  private Context context;
  public WordRecordLoader(Context context){
    this.context = context;
  }

  private void openUserDataDB(){
    // Opens read-write at the path returned by copyIfMissing, so the asset copy happens before the
    // first query.
    userDataDB = SQLiteDatabase.openDatabase(AssetDatabaseHelper.copyIfMissing(context, "UserData.db", UserSettings.userDatabasePath(context)), null, SQLiteDatabase.OPEN_READWRITE);
  }
  public void closeUserDataDB(){
    userDataDB.close();
  }

  /**
   * Opens the user database for the statement and closes it after. SQLite errors are logged and
   * rethrown.
   */
  public void exeMainDBQSL(String sql){
    openUserDataDB();
    try{
      userDataDB.execSQL(sql);
    }catch(SQLiteException error){
      Log.d("exe sql error", String.valueOf(error));
      throw error;
    }finally{
      closeUserDataDB();
    }
  }



  /////getNewWordList
  public List<ArabicBean> getNewWordList(boolean showChineseMeaning, String wordTable){
    List<ArabicBean> newWordList = new ArrayList<ArabicBean>();
    openUserDataDB();
    // Descending id puts the most recently inserted rows first.
    String sql = "select * from "+wordTable+" order by id desc ";
    Cursor cursor =  userDataDB.rawQuery(sql,null);
    while(cursor.moveToNext()){
      String date = cursor.getString(cursor.getColumnIndex("date" ));
      String arabic_word = cursor.getString(cursor.getColumnIndex("arabic_word" ));
      String translation = cursor.getString(cursor.getColumnIndex("translation" ));
      String sound_mark = cursor.getString(cursor.getColumnIndex("sound_mark" ));
      ArabicBean arabicBean = new ArabicBean();
      arabicBean.setDate(date);
      arabicBean.setO(arabic_word);
      arabicBean.setP(sound_mark);
      // When meanings are hidden the row is still returned, with an empty meaning instead of the
      // stored translation.
      if (showChineseMeaning){
        arabicBean.setM(translation);
      }else{
        arabicBean.setM("");
      }
      newWordList.add(arabicBean);
    }
    if(cursor != null){
      cursor.close();
    }
    closeUserDataDB();
    return newWordList;
  }
////removeAllNewWord
public void removeAllNewWord(String wordTable){
  openUserDataDB();
  // Removes every row but keeps the table.
  String sql = "DELETE FROM  " + wordTable;
  userDataDB.execSQL(sql);
  closeUserDataDB();
}
/////removeNewWord
public void removeNewWord(String arabicWord, String wordTable){
  openUserDataDB();
  String sql = "DELETE FROM " + wordTable + " WHERE arabic_word = ?";
  userDataDB.execSQL(sql, new String[]{arabicWord}); // 使用参数化查询防止 SQL 注入
  closeUserDataDB();
}
/**
 * Targets one row by its id rather than by word, so duplicate words are not all removed.
 */
public void removeNewWordById(int id, String wordTable){
  openUserDataDB();
    String sql = "DELETE FROM " + wordTable + " WHERE id = ?";
    userDataDB.execSQL(sql, new String[]{String.valueOf(id)}); // 使用参数化查询
    closeUserDataDB();
  }
  /////saveNewWordList
  public void saveNewWordList(String arabicWord,String translation,String soundMark, String wordTable){
    //清除重复的生词
    openUserDataDB();
    //check值是否存在
    String selectSql = "SELECT * FROM " + wordTable + " WHERE arabic_word = ?";
    Cursor cursor = userDataDB.rawQuery(selectSql, new String[]{arabicWord}); // 使用参数化查询
    // The loop only records whether at least one row matches; the row contents are not read.
    boolean hasData = false;
    while(cursor.moveToNext()){
      hasData = true;
    }
    if (cursor != null){
      cursor.close();
    }
    // Deleting the old row and inserting a new one gives a resaved word today's date and a higher
    // id, so getNewWordList lists it first.
    if(hasData) {
      String sql = "DELETE FROM " + wordTable + " WHERE arabic_word = ?";
      userDataDB.execSQL(sql, new String[]{arabicWord}); // 使用参数化查询
    }
    ////save NewWord
    String today = DateHelper.convertDateToString(new Date());
    String sql = "insert into "+wordTable+" (arabic_word,translation,date,sound_mark) values (?,?,?,?)";
    // A null or empty translation is stored as a single space.
    if(TextUtils.isEmpty(translation)){
      userDataDB.execSQL(sql, new String[]{arabicWord, " ", today, soundMark});
    }else {
      userDataDB.execSQL(sql, new String[]{arabicWord, translation, today, soundMark});
    }
    closeUserDataDB();
  }

}
