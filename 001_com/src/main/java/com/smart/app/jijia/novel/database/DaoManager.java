package com.smart.app.jijia.novel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.dao.BookHistoryBeanDao;
import com.smart.app.jijia.novel.dao.BookInfoBeanDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The reading-history database (books read and the history rows) and its two tables' DAOs.
 */
public class DaoManager {
    private static DaoManager instance;
    private final Context context;
    private final Database database;
    private final BookHistoryBeanDao bookHistoryBeanDao;
    private final BookInfoBeanDao bookInfoBeanDao;

    private DaoManager(Context context) {
        this.context = context;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "novel_books.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StandardDatabase database = new StandardDatabase(db);
                BookHistoryBeanDao.createTable(database, false);
                BookInfoBeanDao.createTable(database, false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = new StandardDatabase(helper.getWritableDatabase());
        DaoConfig historyConfig = new DaoConfig(database, BookHistoryBeanDao.class);
        historyConfig.initIdentityScope(IdentityScopeType.None);
        bookHistoryBeanDao = new BookHistoryBeanDao(historyConfig);
        DaoConfig infoConfig = new DaoConfig(database, BookInfoBeanDao.class);
        infoConfig.initIdentityScope(IdentityScopeType.None);
        bookInfoBeanDao = new BookInfoBeanDao(infoConfig);
    }

    /**
     * One database a running application: a new application instance opens its own.
     */
    public static synchronized DaoManager getInstance() {
        if (instance == null || instance.context != MyApplication.getInstance()) {
            instance = new DaoManager(MyApplication.getInstance());
        }
        return instance;
    }

    public Database getDatabase() {
        return database;
    }

    public BookHistoryBeanDao getBookHistoryBeanDao() {
        return bookHistoryBeanDao;
    }

    public BookInfoBeanDao getBookInfoBeanDao() {
        return bookInfoBeanDao;
    }
}
