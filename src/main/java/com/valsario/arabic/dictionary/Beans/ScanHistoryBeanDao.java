/*
 * Maps ScanHistoryBean objects to rows of SCAN_HISTORY_BEAN and back. DaoMaster calls the static
 * createTable and dropTable to build or clear the schema. The instance methods are hooks that
 * AbstractDao calls: bindValues fills insert and update statements, readKey and readEntity turn
 * cursor rows into beans, and updateKeyAfterInsert writes the new row id back. The Properties
 * ordinals, the CREATE TABLE column order, the bind positions (ordinal + 1) and the cursor offsets
 * all share one column order, so adding or moving a column means changing all four together.
 */
package com.valsario.arabic.dictionary.Beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCAN_HISTORY_BEAN": the class greenDAO's generator would write for
 * ScanHistoryBean (the generator is a Gradle plugin, so this project holds it).
 */
public class ScanHistoryBeanDao extends AbstractDao<ScanHistoryBean, Long> {

    public static final String TABLENAME = "SCAN_HISTORY_BEAN";

    /**
     * Properties of entity ScanHistoryBean. Can be used for QueryBuilder and for referencing column
     * names.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key. Ordinals 0 to 6 are the offsets readEntity
         * adds to its base offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ByteArray = new Property(1, byte[].class, "byteArray", false, "BYTE_ARRAY");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property YiWen = new Property(3, String.class, "yiWen", false, "YI_WEN");
        public final static Property Result = new Property(4, String.class, "result", false, "RESULT");
        public final static Property Language = new Property(5, String.class, "language", false, "LANGUAGE");
        public final static Property Code = new Property(6, String.class, "code", false, "CODE");
    }

    public ScanHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; OpenHelper.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the id of a deleted row for a later scan.
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN_HISTORY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BYTE_ARRAY\" BLOB," + // 1: byteArray
                "\"PATH\" TEXT," + // 2: path
                "\"YI_WEN\" TEXT," + // 3: yiWen
                "\"RESULT\" TEXT," + // 4: result
                "\"LANGUAGE\" TEXT," + // 5: language
                "\"CODE\" TEXT);"); // 6: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCAN_HISTORY_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanHistoryBean entity) {
        // The statement is reused and a null field skips its bind, so clearing first is what makes
        // that column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next id on insert.
            stmt.bindLong(1, id);
        }
        byte[] byteArray = entity.getByteArray();
        if (byteArray != null) {
            stmt.bindBlob(2, byteArray);
        }
        // The five text columns follow the blob, so text i binds at 3 + i: path 3, yiWen 4, result
        // 5, language 6, code 7.
        String[] texts = {entity.getPath(), entity.getYiWen(), entity.getResult(), entity.getLanguage(), entity.getCode()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(3 + i, texts[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanHistoryBean entity) {
        // Wrapping the raw Android statement routes both overloads through one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ScanHistoryBean readEntity(Cursor cursor, int offset) {
        ScanHistoryBean entity = new ScanHistoryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScanHistoryBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Every column is checked with isNull first, so a NULL cell becomes a Java null rather
        // than an empty array or string.
        entity.setByteArray(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setYiWen(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResult(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLanguage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ScanHistoryBean entity, long rowId) {
        // The row id SQLite returns becomes the entity's id, so the same object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ScanHistoryBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ScanHistoryBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update() on these entities.
        return true;
    }
}
