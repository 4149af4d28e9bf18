/*
 * Holds the single ORMLite helper for the app database and creates one table per class in TABLES
 * when the database file is first made. getInstace turns any context into the application context
 * and reuses the helper while that context stays the same. createTableIfNotExists leaves existing
 * tables alone.
 */
package com.brimemex.pockethelper.person.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brimemex.pockethelper.person.bean.MessageBean;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.sql.SQLException;

/**
 * 应用唯一的数据库，每张表对应 TABLES 中的一个类
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "pocket_helper.db";
    private static final int DB_VERSION = 1;
    /**
     * A class added here gets its table only when the database is first created, because onCreate
     * runs only when the file does not yet exist.
     */
    private static final Class<?>[] TABLES = {HeroItemBean.class, FilterItemBean.class, MessageBean.class};
    private static DataBaseHelper instance;
    private Context mContext;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * One helper per application object.
     */
    public static synchronized DataBaseHelper getInstace(Context context) {
        // The application context lives as long as the process, so keeping it does not hold an
        // Activity. A different application object produces a new helper.
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app) {
            instance = new DataBaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wrapped as unchecked because onCreate cannot declare SQLException. The failure
            // propagates to whoever opens the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
