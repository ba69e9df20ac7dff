/*
 * Wraps ORMLite DAOs for calorie records, server month and year-down calorie values, trace
 * entities, temporary trace points and per-type trace statistics. The constructor takes the DAOs
 * from the shared DatabaseHelper and keeps them in fields, and the query and delete methods use
 * those fields. Most database methods catch SQLException, print it and return null, an empty list,
 * zero or nothing, so callers must handle those fallbacks. Trace points collect in the temp table,
 * and finished traces live in the entity table, flagged by is_upload; the count, sum and delete
 * queries filter by type and that flag. Static helpers compute calories and distance from step
 * counts and AppData, check network state, and do yyyy-MM-dd date arithmetic with SimpleDateFormat
 * and Calendar.
 */
package com.quarinor.mobilecbb.sport.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ab.util.AbMathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.AppData;
import com.quarinor.mobilecbb.sport.orm.DatabaseHelper;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerDownYearValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerMonthValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceStatistics;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AccessData {
	public DatabaseHelper mHelper;
	/**
	 * Each DAO field is filled once by the constructor and stays null if the helper threw while
	 * creating it.
	 */
	private Dao<CalorieInfoValue, Integer> mCalorieInfoValueDao;
	private Dao<CalorieInfoServerMonthValue, Integer> mCalorieInfoServerMonthValueDao;
	private Dao<CalorieInfoServerDownYearValue, Integer> mCalorieInfoServerDownYearValueDao;
	private Dao<TraceEntity, Integer> mTraceEntityDao;
	private Dao<TraceTemp, Integer> mTraceTempDao;
	private Dao<TraceStatistics, Integer> mTraceStatisticsDao;

	/**
	 * The helper is fetched first because every getter reads mHelper; the getters run here so the
	 * fields are set before any method below uses them directly.
	 */
	public AccessData(Context context) {
		mHelper = DatabaseHelper.getHelper(context);
		this.mCalorieInfoValueDao = getCalorieInfoValueDao();
		this.mCalorieInfoServerMonthValueDao = getCalorieInfoServerMonthDao();
		this.mCalorieInfoServerDownYearValueDao = getCalorieInfoServerDownYearDao();
		this.mTraceEntityDao = getTraceEntityDao();
		this.mTraceTempDao = getTraceTempDao();
		this.mTraceStatisticsDao = getTraceStatisticsDao();
	}

	/**
	 * Fetches the DAO lazily; on SQLException it prints the trace and returns null, leaving the
	 * field null so a later call tries the helper again.
	 */
	public Dao<CalorieInfoValue, Integer> getCalorieInfoValueDao() {
		if (mCalorieInfoValueDao == null) {
			try {
				mCalorieInfoValueDao = mHelper.getCalorieInfoDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mCalorieInfoValueDao;
	}

	public Dao<CalorieInfoServerMonthValue, Integer> getCalorieInfoServerMonthDao() {
		if (mCalorieInfoServerMonthValueDao == null) {
			try {
				mCalorieInfoServerMonthValueDao = mHelper.getCalorieInfoServerMonthDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mCalorieInfoServerMonthValueDao;
	}

	public Dao<CalorieInfoServerDownYearValue, Integer> getCalorieInfoServerDownYearDao() {
		if (mCalorieInfoServerDownYearValueDao == null) {
			try {
				mCalorieInfoServerDownYearValueDao = mHelper.getCalorieInfoServerDownYearDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mCalorieInfoServerDownYearValueDao;
	}

	public Dao<TraceEntity, Integer> getTraceEntityDao() {
		if (mTraceEntityDao == null) {
			try {
				mTraceEntityDao = mHelper.getTraceEntityDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mTraceEntityDao;
	}

	/**
	 * Private, unlike the other getters, so the temp-point DAO is reached only through this
	 * class's methods.
	 */
	private Dao<TraceTemp, Integer> getTraceTempDao() {
		if (mTraceTempDao == null) {
			try {
				mTraceTempDao = mHelper.getTraceTempDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mTraceTempDao;
	}

	public Dao<TraceStatistics, Integer> getTraceStatisticsDao() {
		if (mTraceStatisticsDao == null) {
			try {
				mTraceStatisticsDao = mHelper.getTraceStatisticsDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mTraceStatisticsDao;
	}

	/**
	 * A DeleteBuilder with no where clause removes every calorie row.
	 */
	public void deleteAll() {
		try {

			mCalorieInfoValueDao.deleteBuilder().delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(int id) {
		try {
			// Loads every row and deletes the one with the given id.
			List<CalorieInfoValue> calorieInfoValues = mCalorieInfoValueDao.queryBuilder().query();
			for (int i = 0; i < calorieInfoValues.size(); i++) {
				// Ids are compared as ints; an absent id deletes nothing and raises no exception.
				if (id == calorieInfoValues.get(i).getId())
					mCalorieInfoValueDao.deleteById(calorieInfoValues.get(i).getId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllServerMonthValue() {
		try {
			mCalorieInfoServerMonthValueDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllServerDownYearValue() {
		try {
			mCalorieInfoServerDownYearValueDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches rows whose createTime text begins with today's yyyy-MM-dd date, so the LIKE prefix
	 * works only if createTime is stored as text in that form. Returns null when the query fails.
	 */
	public List<CalorieInfoValue> getCalorieInfoValue() {
		List<CalorieInfoValue> calorieInfoValues = null;
		try {
			Where<CalorieInfoValue, Integer> where = mCalorieInfoValueDao.queryBuilder().where();
			where.like("createTime", getdata("yyyy-MM-dd") + "%");
			calorieInfoValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoValues;
	}

	/**
	 * LIKE with a number and no wildcard compares against its text form, so it selects rows whose
	 * toServerBackup equals the given value.
	 */
	public List<CalorieInfoValue> getCalorieInfoValue(int toServerBackup) {
		List<CalorieInfoValue> calorieInfoValues = null;
		try {
			Where<CalorieInfoValue, Integer> where = mCalorieInfoValueDao.queryBuilder().where();
			where.like("toServerBackup", toServerBackup);
			calorieInfoValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoValues;
	}

	public List<CalorieInfoServerMonthValue> getCalorieInfoServerMonthValue() {
		List<CalorieInfoServerMonthValue> calorieInfoServerMonthValues = null;
		try {
			Where<CalorieInfoServerMonthValue, Integer> where = mCalorieInfoServerMonthValueDao.queryBuilder().where();
			where.like("createTime", getdata("yyyy-MM-dd") + "%");
			calorieInfoServerMonthValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoServerMonthValues;
	}

	public List<CalorieInfoServerMonthValue> getCalorieInfoServerMonthValue(int toServerBackup) {
		List<CalorieInfoServerMonthValue> calorieInfoServerMonthValues = null;
		try {
			Where<CalorieInfoServerMonthValue, Integer> where = mCalorieInfoServerMonthValueDao.queryBuilder().where();
			where.like("toServerBackup", toServerBackup);
			calorieInfoServerMonthValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoServerMonthValues;
	}

	/**
	 * The time string is used as a prefix: a yyyy-MM value selects a whole month and a yyyy-MM-dd
	 * value selects one day. An empty string matches every row with a non-null createTime.
	 */
	public List<CalorieInfoServerMonthValue> getCalorieInfoServerMonthValue(String time) {
		List<CalorieInfoServerMonthValue> calorieInfoServerMonthValues = null;
		try {
			Where<CalorieInfoServerMonthValue, Integer> where = mCalorieInfoServerMonthValueDao.queryBuilder().where();
			where.like("createTime", time + "%");
			calorieInfoServerMonthValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoServerMonthValues;
	}

	public List<CalorieInfoServerDownYearValue> getCalorieInfoServerDownYearValue(String time) {
		List<CalorieInfoServerDownYearValue> calorieInfoServerDownYearValues = null;
		try {
			Where<CalorieInfoServerDownYearValue, Integer> where = mCalorieInfoServerDownYearValueDao.queryBuilder().where();
			where.like("createTime", time + "%");
			calorieInfoServerDownYearValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoServerDownYearValues;
	}

	public List<CalorieInfoValue> getCalorieInfoValue(String time) {
		List<CalorieInfoValue> calorieInfoValues = null;
		try {
			Where<CalorieInfoValue, Integer> where = mCalorieInfoValueDao.queryBuilder().where();
			where.like("createTime", time + "%");
			calorieInfoValues = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calorieInfoValues;
	}

	/**
	 * 获取系统日期
	 * 
	 * @param pattern
	 *            "HH:mm"时间 "yyyy-MM-dd"日期 "yyyy-MM-dd HH:mm"日期时间
	 * @return String 日期
	 */
	public static String getdata(String pattern) {
		// Formats the current time in the default locale and time zone, so the result follows the
		// device's clock settings.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * 判断有无网络
	 * 
	 * @param context
	 * @return 有网络，返回true;无网络，返回false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED. It returns false when the service
		// or its list is missing, or when no network is connected.
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager) {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (null == networkInfo) {
				return false;
			}
			if (networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Calories per step are body weight times a walking or running factor times step length,
	 * divided by 100000 for metric (centimetres per kilometre) or 63360 for imperial (inches per
	 * mile). For metric walking with weight 70 and step 70: 70 × 0.708 × 70 / 100000 = 0.034692
	 * per step. 1000 steps give 34.692, which is rounded to 34.69.
	 */
	public static double getCalorieByFrequency(int frequency, AppData appData) {
		if (appData == null) {
			// A null appData is replaced by one built from Sport.mInstance, so the method can be
			// called without settings at hand.
			appData = new AppData(Sport.mInstance);
		}
		boolean mIsRunning = appData.isRunning();
		double RUNNING_FACTOR_METRIC = 1.02784823;
		double RUNNING_FACTOR_IMPERIAL = 0.75031498;
		double METRIC_WALKING_FACTOR = 0.708;
		double IMPERIAL_WALKING_FACTOR = 0.517;
		double mCalories = 0.0, mCaloriesPerStep;
		if (appData.isMetric()) {
			mCalories += (
					appData.getBodyWeight() * (!mIsRunning ? METRIC_WALKING_FACTOR : RUNNING_FACTOR_METRIC)
							* appData.getStepLength()) / 100000;
		} else {
			mCalories += (
					appData.getBodyWeight() * (!mIsRunning ? IMPERIAL_WALKING_FACTOR : RUNNING_FACTOR_IMPERIAL)
							* appData.getStepLength()) / 63360;
		}
		mCaloriesPerStep = mCalories;
		return AbMathUtil.round(frequency * mCaloriesPerStep, 2).doubleValue();
	}

	/**
	 * Per-step distance is step length over 100000 (metric) or 63360 (imperial), cast to float
	 * before it is multiplied. A metric step of 70 gives 0.0007 per step, so 1000 steps give 0.7.
	 */
	public static double getDistanceByFrequency(int frequency, AppData appData) {
		if (appData == null) {
			appData = new AppData(Sport.mInstance);
		}
		double mDistance = 0;
		if (appData.isMetric()) {
			mDistance += (float) (appData.getStepLength() / 100000.0);
		} else {
			mDistance += (float) (appData.getStepLength() / 63360.0);
		}
		return AbMathUtil.round(frequency * mDistance, 2).doubleValue();
	}

	/**
	 * 【获取轨迹记录集合】
	 *
	 * @param traceType 轨迹类型
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public List<TraceEntity> getTraceEntities(int traceType) {
		// Orders by start_time descending, so the newest traces of the type come first; returns
		// null when the query fails.
		List<TraceEntity> tList = null;
		try {
			tList = mTraceEntityDao.queryBuilder()
					.orderBy("start_time", false)
					.where()
					.eq("type",traceType)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tList;
	}

	/**
	 * 【添加一个轨迹】
	 *
	 * @param traceEntity 轨迹
	 *
	 * @return TraceEntity
	 *
	 * @SearchDocument
	 */
	public TraceEntity addTraceEntity(TraceEntity traceEntity) {
		TraceEntity tEntity = null;
		try {
			// createIfNotExists looks up the id first and returns the stored row if one exists, so
			// the result may not be the argument itself.
			tEntity = mTraceEntityDao.createIfNotExists(traceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tEntity;
	}

	/**
	 * 【更新轨迹】
	 *
	 * @param traceEntity 实体类
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void updateTraceEntity(TraceEntity traceEntity) {
		try {
			// Inserts the row when its id is not in the table; otherwise it overwrites that row.
			mTraceEntityDao.createOrUpdate(traceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【根据轨迹id删除轨迹】
	 *
	 * @param traceId 轨迹id
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void delTraceEntity(int traceId) {
		try {
			mTraceEntityDao.deleteById(traceId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【根据开始时间删除轨迹】
	 *
	 * @param startTime 开始时间
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void delTraceByTime(String startTime) {
		TraceEntity tEntity = null;
		try {
			// Only the first row with this start_time is found and deleted; any later duplicates
			// remain.
			tEntity = mTraceEntityDao.queryBuilder()
					.where()
					.eq("start_time", startTime)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (tEntity != null) {
			try {
				mTraceEntityDao.delete(tEntity);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 【根据开始时间段删除轨迹】
	 *
	 * @param beginStartTime 开始时间段
	 * @param endStartTime   结束时间段
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void delTraceByTime(String beginStartTime, String endStartTime, int type) {
		// BETWEEN is inclusive at both ends and compares start_time values as stored. Only rows of
		// the given type with is_upload=1 are removed. The type is appended as an int, while both
		// times are bound parameters.
		String sql = "delete from tb_trace_entity where start_time between ?"
				+ " and ? and is_upload=1" + " and type=" + type;
		try {
			mTraceEntityDao.executeRaw(sql, String.valueOf(beginStartTime), String.valueOf(endStartTime));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【根据轨迹编号获取轨迹】
	 *
	 * @param traceNo 轨迹编号
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public TraceEntity getTraceEntity(String traceNo) {
		TraceEntity tEntity = null;
		try {
			// Returns the first row with this trace number, or null when there is none or the
			// query fails.
			tEntity = mTraceEntityDao.queryBuilder()
					.where()
					.eq("trace_no", traceNo)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tEntity;
	}

	/**
	 * 【删除轨迹】
	 *
	 * @param traceEntity 实体类
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void delTraceEntity(TraceEntity traceEntity) {
		try {
			mTraceEntityDao.delete(traceEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【根据轨迹编号删除轨迹】
	 *
	 * @param traceNo 轨迹编号
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void delTraceEntity(String traceNo) {
		try {
			// Unlike the delete by start time, this removes every row carrying the trace number.
			DeleteBuilder<TraceEntity, Integer> deleteBuilder = mTraceEntityDao.deleteBuilder();
			deleteBuilder.where().eq("trace_no", traceNo);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【清空记录】
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void clearTemp() {
		// Raw SQL removes every temp point in one statement without loading any rows.
		String sql = "delete from tb_trace_temp";
		try {
			mTraceTempDao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【添加记录】
	 *
	 * @param traceTemp traceTemp
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void addTraceTemp(TraceTemp traceTemp) {
		try {
			mTraceTempDao.create(traceTemp);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【更新记录】
	 *
	 * @param traceTemp traceTemp
	 *
	 * @return void
	 *
	 * @SearchDocument
	 */
	public void updateTraceTemp(TraceTemp traceTemp) {
		try {
			mTraceTempDao.update(traceTemp);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【获取阶段点记录】
	 *
	 * @return List<TraceTemp>
	 *
	 * @SearchDocument
	 */
	public List<TraceTemp> getTempStage() {
		List<TraceTemp> stages;
		try {
			// Returns an empty list instead of null on error, so callers can iterate the result
			// without a check.
			stages = mTraceTempDao.queryBuilder()
					.where()
					.eq("stage_node", true)
					.query();
		} catch (SQLException e) {
			stages = new ArrayList<>();
			e.printStackTrace();
		}

		return stages;
	}

	/**
	 * 【获取记录】
	 *
	 * @return List<TraceTemp>
	 *
	 * @SearchDocument
	 */
	public List<TraceTemp> getTemps() {
		List<TraceTemp> stages;
		try {
			// Leaves out points whose latitude or longitude is exactly 0.
			stages = mTraceTempDao.queryBuilder()
					.where()
					.ne("latitude", 0)
					.and()
					.ne("longitude", 0)
					.query();
		} catch (SQLException e) {
			stages = new ArrayList<>();
			e.printStackTrace();
		}

		return stages;
	}

	/**
	 * 【获取最新一条轨迹】
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public TraceTemp getLastTemp() {
		TraceTemp traceTemp = null;
		try {
			// Orders by id descending and takes the first row, so it returns the row with the
			// highest id, or null when the table is empty or the query fails.
			traceTemp = mTraceTempDao.queryBuilder().
					orderBy("id", false)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return traceTemp;
	}

	/**
	 * 【获取最新一条阶段点】
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public TraceTemp getLastStageTemp() {
		TraceTemp traceTemp = null;
		try {
			// Uses the same descending id order, limited to rows flagged stage_node.
			traceTemp = mTraceTempDao.queryBuilder()
					.orderBy("id", false)
					.where()
					.eq("stage_node", true)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return traceTemp;
	}

	/**
	 * 【获取未上传的轨迹集合】
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public List<TraceEntity> getNUploadEntity(int traceType) {
		List<TraceEntity> entities;
		try {
			// is_upload 0 is the same flag the count and sum queries filter on when isFilter is
			// set.
			entities = mTraceEntityDao.queryBuilder().
					where()
					.eq("is_upload", 0)
		            .and()
		            .eq("type",traceType)
					.query();
		} catch (SQLException e) {
			entities = new ArrayList<>();
			e.printStackTrace();
		}

		return entities;
	}
	public List<TraceEntity> getNUploadEntity() {
		List<TraceEntity> entities;
		try {
			entities = mTraceEntityDao.queryBuilder().
					where()
					.eq("is_upload", 0)
					.query();
		} catch (SQLException e) {
			entities = new ArrayList<>();
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * 【修改或保存统计】
	 *
	 * @param statistics 实体类
	 *
	 *
	 * @SearchDocument
	 */
	public void addOrUpdTraceStatis(TraceStatistics statistics) {
		// Through this method each type keeps at most one statistics row. An existing row's id is
		// copied into the argument so that update overwrites that row, which also changes the
		// caller's object.
		TraceStatistics temp = getStatics(statistics.type);
		try {
			if (temp == null) {
				mTraceStatisticsDao.create(statistics);
			} else {
				statistics.id = temp.id;
				mTraceStatisticsDao.update(statistics);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【获取统计】
	 *
	 * @param type 轨迹类型
	 *
	 * @return
	 *
	 * @SearchDocument
	 */
	public TraceStatistics getStatics(int type) {
		TraceStatistics tTistics = null;
		try {
			tTistics = mTraceStatisticsDao.queryBuilder()
					.where()
					.eq("type", type)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tTistics;
	}
	
	/**
	 * 
	 * 【根据类型获取轨迹数量】
	 * @param type  轨迹类型
	 * @param isFilter 是否过滤 
	 * @return 
	 * @exception
	 *
	 */
	public int getTraceCount(int type, boolean isFilter) {
		// count(*) always yields one row, so reading row 0, column 0 works even for an empty
		// table. When isFilter is set, only rows with is_upload = 0 are counted.
		StringBuffer sql = new StringBuffer("select count(*) from tb_trace_entity where type =" + type);
		if (isFilter) {
			sql.append(" and is_upload = 0");
		}

		int result = 0;
		try {
			GenericRawResults<String[]> rawResults= mTraceEntityDao.queryRaw(sql
					.toString());
			result = Integer.parseInt(rawResults.getResults().get(0)[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	

	/**
	 * 【根据类型获取轨迹距离】
	 *
	 * @param type  轨迹类型
	 * @param isFilter 是否过滤
	 *
	 * @return
	 *
	 * @exception
	 *
	 */
	public float getTraceDistance(int type, boolean isFilter) {
		float result = 0;
		// sum over no matching rows gives SQL NULL, which arrives as a null or empty string; the
		// isEmpty check maps it to 0.
		StringBuffer sql = new StringBuffer("select sum(distance) from tb_trace_entity where type =" + type);
		if (isFilter) {
			sql.append(" and is_upload = 0");
		}

		try {
			GenericRawResults<String[]> rawResults= mTraceEntityDao.queryRaw(sql
					.toString());
			String [] resultArray = rawResults.getResults().get(0);
			System.out.println("result " + resultArray[0]);
			if (TextUtils.isEmpty(resultArray[0])) {
				result = 0;
			} else {
				result = Float.parseFloat(resultArray[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * 【根据类型获取轨迹耗时】
	 * @param type 轨迹类型
	 * @param isFilter 是否过滤（已上传）
	 * @return 
	 * @exception
	 *
	 */
	public int getTraceConsuming(int type, boolean isFilter) {
		// Handles the empty sum the same way as the distance query, but parses the total as an
		// int.
		StringBuffer sql = new StringBuffer("select sum(consuming) from tb_trace_entity where type =" + type);
		if (isFilter) {
			sql.append(" and is_upload = 0");
		}

		int result = 0;
		try {
			GenericRawResults<String[]> rawResults= mTraceEntityDao.queryRaw(sql
					.toString());
			String [] resultArray =  rawResults.getResults().get(0);
			System.out.println("result " + resultArray[0]);
			if(TextUtils.isEmpty(resultArray[0])) {
				result = 0;
			} else {
				result = Integer.parseInt(resultArray[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 
	 * 【清空轨迹】
	 * @return 
	 * @exception
	 *
	 */
	public void cleanTraceEntity() {
		// Removes every trace regardless of type or upload flag.
		String sql = "delete from tb_trace_entity";
		try {
			mTraceEntityDao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void cleanTraceEntity(int type) {
		// Only uploaded rows of this type are removed; rows with is_upload 0 stay.
		String sql = "delete from tb_trace_entity where type=" + type +" and is_upload = 1";
		try {
			mTraceEntityDao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 【清空轨迹统计】
	 * @return 
	 * @exception
	 *
	 */
	public void cleanTraceStatistic() {
		// Removes every statistics row, so the next addOrUpdTraceStatis call for any type creates
		// a new row.
		String sql = "delete from tb_trace_statistics";
		try {
			mTraceStatisticsDao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}



	
	

	/**
	 * 【获取相隔若干月的月份】
	 * @param nowmonth 当前月份 yyyy-MM
	 * @param num 相隔月数
	 * @return String yyyy-MM 形式的月份
	 */
	public static String getNextMonth(String nowmonth, int num) {
		// Reads the year from characters 0–3 and the month from 5–6, so the input must start in
		// yyyy-MM form. One wrap of twelve is applied, so the result holds when month plus num
		// lies between -11 and 24. Month 11 plus 3 gives 14, which becomes 2 of the next year;
		// month 2 minus 3 gives -1, which becomes 11 of the previous year.
		int year = Integer.parseInt(nowmonth.substring(0, 4));
		int month = Integer.parseInt(nowmonth.substring(5, 7)) + num;
		if (month > 12) {
			month -= 12;
			year++;
		} else if (month <= 0) {
			month += 12;
			year--;
		}
		// Pads single-digit months with a zero to keep the yyyy-MM form.
		if (month >= 10) {
			return year + "-" + month;
		}
		return year + "-0" + month;
	}

	/**
	* 【获取相隔若干天的日期】
	* @param nowdate 当前日期
	* @param delay 相差天数
	* @return String 相隔后日期的string形式
	 */
	public static String getNextDay(String nowdate, int delay) {
		// Returns an empty string when the date cannot be parsed: strToDate then gives null, and
		// setTime throws inside the try.
		String mdate = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = strToDate(nowdate);
			// Shifts the date by calendar days, so a day of 23 or 25 hours (a clock change) still
			// counts as one.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			calendar.add(Calendar.DAY_OF_MONTH, delay);
			mdate = format.format(calendar.getTime());
		} catch (Exception e) {
		}
		return mdate;
	}
	
	/**
	 * 将短时间格式字符串转换为时间 yyyy-MM-dd
	 *
	 * @param   strDate
	 * @return
	 */
	public static Date strToDate(String strDate) {
		// This parse overload returns null on failure instead of throwing. It also stops after the
		// date, so a trailing time, as in yyyy-MM-dd HH:mm, is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

		/**
		 * 【获取一个月中的具体天数】
		 * @param dat
		 * @return
		 *
		 */
		public static int getDateNumOfMonth(String dat) {
			// The month comes from characters 5–6; February's length depends on the leap-year
			// check of the whole string.
			String month = dat.substring(5, 7);
			int mon = Integer.parseInt(month);
			int result = 0;
			if (mon == 1 || mon == 3 || mon == 5 || mon == 7 || mon == 8 || mon == 10
					|| mon == 12)
				result = 31;
			else if (mon == 4 || mon == 6 || mon == 9 || mon == 11) {
				result = 30;
			} else {
				if (isLeapYear(dat)) {
					result = 29;
				} else {
					result = 28;
				}
			}
			return result;
		}
		/**
		 * 【判断是否为闰年】
		 * @param ddate
		 * @return
		 *
		 */
		public static boolean isLeapYear(String ddate) {
			// Applies the Gregorian rule: a year divisible by 400 is a leap year; otherwise it
			// must be divisible by 4 but not by 100. The string must parse, since setTime throws
			// on a null date.
			boolean result = false;
			Date date = strToDate(ddate);
			GregorianCalendar gc = null;
			gc = (GregorianCalendar) Calendar.getInstance();
			gc.setTime(date);
			int year = gc.get(Calendar.YEAR);
			if (year % 400 == 0) {
				result = true;
			} else {
				if (year % 4 == 0) {
					if (year % 100 == 0) {
						result = false;
					} else {
						result = true;
					}
				} else {
					result = false;
				}
			}
			return result;
		}
		/**
		 * 【获得日期所在周中指定星期几的日期】
		 * @param sdate
		 * @param num 1-7 表示星期一至星期日
		 * @return
		 *
		 */
		public static String getWeek(String sdate, int num) {
			// 再转换为时间
			Date dd = strToDate(sdate);
			// Setting DAY_OF_WEEK moves within the calendar's current week, whose first day
			// depends on the default locale. In a Sunday-first locale, num 7 gives the Sunday
			// before that week's Monday. A num outside 1 to 7 returns the input date unchanged.
			Calendar c = Calendar.getInstance();
			c.setTime(dd);
			if (num == 1) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			} else if (num == 2) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			} else if (num == 3) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			} else if (num == 4) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			} else if (num == 5) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			} else if (num == 6) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			} else if (num == 7) {
				c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(c.getTime());

		}
		/**
		 * 【判断是否是同一周】
		 * @param sdate1
		 * @param sdate2
		 * @return
		 *
		 */
		@SuppressWarnings("deprecation")
		public static boolean isSameWeekDates(String sdate1, String sdate2) {
			Date date1 = strToDate(sdate1);
			Date date2 = strToDate(sdate2);
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(date1);
			cal2.setTime(date2);
			// Week numbers follow the default locale's week rules. Dates in adjacent years are
			// also compared when the earlier date falls in December (Calendar month 11), because
			// the last days of December can belong to week 1 of the next year.
			int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
			if (0 == subYear) {
				if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
					return true;
			} else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
				if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
					return true;
			} else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
				if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
					return true;
			}
			return false;
		}
		/**
		 * 【获得相隔天数】
		 * @param sj1
		 * @param sj2
		 * @return
		 *
		 */
		public static long getTwoDay(String sj1, String sj2) {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			long day = 0;
			// A null second date or the literal text "null" yields 0, as does a parse failure, so
			// 0 also stands for invalid input.
			if (sj2 == null || sj2.equals("null")) {
				return 0;
			}
			try {
				Date date = myFormatter.parse(sj1);
				Date mydate = myFormatter.parse(sj2);
				// The result is sj1 minus sj2 in whole days, positive when sj1 is later. Day 10 minus
				// day 3 of the same month gives 7; rounding keeps a 23- or 25-hour day (a clock
				// change) whole.
				day = Math.round((date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000.0));
			} catch (Exception e) {
				return 0;
			}
			return day;
		}
		
		/**
		 * 【获得两个日期（yyyy-MM-dd）相差的毫秒数】
		 * @param smtime
		 * @param btime
		 * @return
		 *
		 */
		public static long TimeBetween(String smtime, String btime) {
			// Returns smtime minus btime in milliseconds; a parse failure returns 0, the same
			// result as equal dates.
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			long time = 0;
			try {
				Date date = myFormatter.parse(smtime);
				Date mydate = myFormatter.parse(btime);
				time = date.getTime() - mydate.getTime();

			} catch (Exception e) {
			}
			return time ;
		}

		/**
		 * Strips existing commas, then regroups the digits by threes with the locale's separator
		 * and no fraction digits. DecimalFormat rounds half-even, so 1234567.6 becomes 1,234,568.
		 * Non-numeric input throws NumberFormatException.
		 */
		public static String formatNumber(String s){  
	    	s=s.replaceAll(",", "");
	        DecimalFormat df=new DecimalFormat("##,###,###");  
	        return df.format(Double.parseDouble(s));  
		} 
		
		
}
