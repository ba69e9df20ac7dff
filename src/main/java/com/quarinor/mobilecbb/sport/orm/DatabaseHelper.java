/*
 * Opens the SQLite database sport.db through ORMLite, using one helper built on the application
 * context. When the file is first created, onCreate makes a table for each class in TABLES. The
 * DAO getters then return ORMLite DAOs keyed by Integer ids for those same classes.
 */
package com.quarinor.mobilecbb.sport.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerDownYearValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerMonthValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceStatistics;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;

import java.sql.SQLException;

/**
 * 计步与轨迹数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "sport.db";
    /**
     * SQLite stores this number, and raising it routes existing databases to onUpgrade instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * onCreate runs only when the database file is new. A class added here later gets no table in
     * an existing install through onCreate.
     */
    private static final Class<?>[] TABLES = {CalorieInfoValue.class, CalorieInfoServerMonthValue.class,
            CalorieInfoServerDownYearValue.class, TraceEntity.class, TraceTemp.class, TraceStatistics.class};

    private static DatabaseHelper mHelper;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first callers share one helper. The application context keeps it
     * from holding an Activity.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (mHelper == null) {
            mHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The Integer key type matches the generated int id of each entity. Each getter throws
     * SQLException if ORMLite cannot set up the DAO.
     */
    public Dao<CalorieInfoValue, Integer> getCalorieInfoDao() throws SQLException {
        return getDao(CalorieInfoValue.class);
    }

    public Dao<CalorieInfoServerMonthValue, Integer> getCalorieInfoServerMonthDao() throws SQLException {
        return getDao(CalorieInfoServerMonthValue.class);
    }

    public Dao<CalorieInfoServerDownYearValue, Integer> getCalorieInfoServerDownYearDao() throws SQLException {
        return getDao(CalorieInfoServerDownYearValue.class);
    }

    public Dao<TraceEntity, Integer> getTraceEntityDao() throws SQLException {
        return getDao(TraceEntity.class);
    }

    public Dao<TraceTemp, Integer> getTraceTempDao() throws SQLException {
        return getDao(TraceTemp.class);
    }

    public Dao<TraceStatistics, Integer> getTraceStatisticsDao() throws SQLException {
        return getDao(TraceStatistics.class);
    }
}
