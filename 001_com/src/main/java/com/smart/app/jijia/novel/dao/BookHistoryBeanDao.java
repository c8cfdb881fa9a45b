package com.smart.app.jijia.novel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.smart.app.jijia.novel.model.ReadHistoryItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Table BOOK_HISTORY_BEAN of the reading history: one row a book read.
 */
public class BookHistoryBeanDao extends AbstractDao<ReadHistoryItem, Long> {
    public static final String TABLENAME = "BOOK_HISTORY_BEAN";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public static final Property LastReadTime = new Property(2, long.class, "lastReadTime", false, "LAST_READ_TIME");
        public static final Property DelStatus = new Property(3, int.class, "delStatus", false, "DEL_STATUS");
    }

    public BookHistoryBeanDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOK_HISTORY_BEAN\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"BOOK_ID\" TEXT UNIQUE,"
                + "\"LAST_READ_TIME\" INTEGER NOT NULL,"
                + "\"DEL_STATUS\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ReadHistoryItem entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getBookId() != null) {
            stmt.bindString(2, entity.getBookId());
        }
        stmt.bindLong(3, entity.getLastReadTime());
        stmt.bindLong(4, entity.getDelStatus());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReadHistoryItem entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getBookId() != null) {
            stmt.bindString(2, entity.getBookId());
        }
        stmt.bindLong(3, entity.getLastReadTime());
        stmt.bindLong(4, entity.getDelStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ReadHistoryItem readEntity(Cursor cursor, int offset) {
        return new ReadHistoryItem(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, ReadHistoryItem entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setLastReadTime(cursor.getLong(offset + 2));
        entity.setDelStatus(cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(ReadHistoryItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReadHistoryItem entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(ReadHistoryItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
