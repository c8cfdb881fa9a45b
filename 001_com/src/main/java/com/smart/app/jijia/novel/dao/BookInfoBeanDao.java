package com.smart.app.jijia.novel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.smart.app.jijia.novel.reader.bean.BookInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Table BOOK_INFO_BEAN of the reading history: the details of each book read, keyed by book id.
 */
public class BookInfoBeanDao extends AbstractDao<BookInfoBean, String> {
    public static final String TABLENAME = "BOOK_INFO_BEAN";

    public static class Properties {
        public static final Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public static final Property CoverUrl = new Property(3, String.class, "coverUrl", false, "COVER_URL");
        public static final Property CaptureTitle = new Property(4, String.class, "captureTitle", false, "CAPTURE_TITLE");
    }

    public BookInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOK_INFO_BEAN\" ("
                + "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"NAME\" TEXT,"
                + "\"AUTHOR\" TEXT,"
                + "\"COVER_URL\" TEXT,"
                + "\"CAPTURE_TITLE\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BookInfoBean entity) {
        stmt.clearBindings();
        String[] values = {entity.getBookId(), entity.getName(), entity.getAuthor(), entity.getCoverUrl(), entity.getCaptureTitle()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookInfoBean entity) {
        stmt.clearBindings();
        String[] values = {entity.getBookId(), entity.getName(), entity.getAuthor(), entity.getCoverUrl(), entity.getCaptureTitle()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public BookInfoBean readEntity(Cursor cursor, int offset) {
        return new BookInfoBean(cursor.getString(offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getString(offset + 3), cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, BookInfoBean entity, int offset) {
        throw new UnsupportedOperationException("BookInfoBean is immutable; load a new one");
    }

    @Override
    protected String updateKeyAfterInsert(BookInfoBean entity, long rowId) {
        return entity.getBookId();
    }

    @Override
    public String getKey(BookInfoBean entity) {
        return entity == null ? null : entity.getBookId();
    }

    @Override
    public boolean hasKey(BookInfoBean entity) {
        return entity.getBookId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
