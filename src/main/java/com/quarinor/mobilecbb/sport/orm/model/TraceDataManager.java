/*
 * Wraps AccessData with the bookkeeping for ride traces. Live points go into a temp table through
 * addOrUpdTraceTemp. saveNewTrace turns them into a TraceEntity row plus a JSON detail file keyed
 * by the trace number, and getDetails and getStages read that file back. Server batches are merged
 * through addOrUpdateTraces inside one transaction, and the count, distance and time queries pass
 * type filters through to AccessData. A single instance and a single AccessData are shared through
 * static fields that the first getInstance call sets up.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TraceDataManager {
    private static TraceDataManager mTraceDataManager;
    private static AccessData mAccessData;

    /**
     * The context of the first call builds the shared AccessData; later calls return the same
     * instance and ignore their context.
     */
    public static TraceDataManager getInstance(Context context) {
        if (mTraceDataManager == null) {
            mTraceDataManager = new TraceDataManager();
            mAccessData = new AccessData(context);
        }
        return mTraceDataManager;
    }

    /**
     * 添加骑行记录
     *
     * @param entity
     */
    public void addTraceEntity(TraceEntity entity) {
        mAccessData.addTraceEntity(entity);
    }

    /**
     * 添加或更新骑行记录
     *
     * @param entity
     */
    public void addOrUpdateTrace(TraceEntity entity) {
        // traceNo is the matching key. An existing row lends its id, so the update replaces that
        // row instead of adding a duplicate.
        TraceEntity temp = getTraceEntity(entity.traceNo); //根据traceNo 查看本地有没有骑行记录
        if (temp == null) {
            addTraceEntity(entity); //如果没有 添加新的骑行记录
        } else {
            entity.id = temp.id;
            mAccessData.updateTraceEntity(entity);
        }
    }

    /**
     * 更新数据库
     *
     * @param entities
     */
    public void addOrUpdateTraces(final List<TraceEntity> entities) {
        try {
            // Deletion and re-insertion run as one transaction. ORMLite rolls it back if the
            // callable throws, and the SQLException is then only printed.
            TransactionManager.callInTransaction(mAccessData.mHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // A single record clears local traces by its start time. Two or more clear by
                    // the first and last start times, using the first record's type for the whole
                    // batch. An empty list deletes nothing and adds nothing.
                    if (entities.size() == 1) { //如果记录只有一条
                        String startTime = entities.get(0).startTime;
                        mAccessData.delTraceByTime(startTime);
                    } else if (entities.size() >= 2) { //如果有多条
                        String startTime = entities.get(0).startTime; //开始时间为第一条
                        int traceType = entities.get(0).type; //骑行类型为第一条
                        String lastStartTime = entities.get(entities.size() - 1).startTime;  //结束时间为最后一条
                        mAccessData.delTraceByTime(lastStartTime, startTime, traceType);
                    }

                    for (int i = 0, size = entities.size(); i < size; i++) {
                        TraceEntity entity = entities.get(i);
                        // Records merged here are marked as uploaded before they are stored.
                        entity.isUpload = 1;
                        addOrUpdateTrace(entity);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only isUpload onto the stored row with the same traceNo; every other stored field is
     * kept.
     */
    public void updateTraceUpload(TraceEntity entity) {
        TraceEntity temp = mAccessData.getTraceEntity(entity.traceNo);
        temp.isUpload = entity.isUpload;
        mAccessData.updateTraceEntity(temp);
    }

    public void delTrace(String traceNo) {
        mAccessData.delTraceEntity(traceNo);
    }

    /**
     * Never returns null; a null from AccessData becomes an empty list.
     */
    public List<TraceEntity> getTraceHistory(int type) {
        List<TraceEntity> result = new ArrayList<>();
        List<TraceEntity> entities = mAccessData.getTraceEntities(type);
        if (entities != null) {
            result = entities;
        }
        return result;
    }

    public TraceEntity getTraceEntity(String traceNo) {
        return mAccessData.getTraceEntity(traceNo);
    }

    public void clearTemp() {
        mAccessData.clearTemp();
    }

    public void addTraceTemp(TraceTemp temp) {
        mAccessData.addTraceTemp(temp);
    }

    /**
     * Keeps the temp table sparse, and the first point is always stored. A non-stage point less
     * than 5 beyond the last total distance is dropped: 100 to 103 is dropped, while 100 to 106
     * passes. A passing point at the same coordinates as a non-stage last point overwrites that
     * row; anything else is appended.
     */
    public void addOrUpdTraceTemp(TraceTemp temp) {
        TraceTemp last = getLastTraceTemp(); //查询上一次采集的骑行临时数据
        if (last == null) {
            addTraceTemp(temp); //上一次临时数据为空，直接将信息保存
        } else if (!temp.isStageNode && (temp.totalDistance - last.totalDistance < 5.0f)) { //如果当前点不是阶段点并且距离跨度小于5，丢弃采集信息
        } else if (last.latitude == temp.latitude && last.longitude == temp.longitude && !last.isStageNode) { //若上个点与当前点实际未产生移动
            last.latitude = temp.latitude;
            last.longitude = temp.longitude;
            last.totalConsuming = temp.totalConsuming; //总消耗时间
            last.totalDistance = temp.totalDistance; //总距离
            last.isStageNode = temp.isStageNode; //是否是阶段点
            mAccessData.updateTraceTemp(last);
        } else {
            addTraceTemp(temp);
        }
    }

    /**
     * 获取骑行产生的临时数据列表
     *
     * @return
     */
    public List<TraceTemp> getTemps() {
        List<TraceTemp> temps = mAccessData.getTemps();
        if (temps == null) {
            temps = new ArrayList<>();
        }
        return temps;
    }

    public TraceTemp getLastTraceTemp() {
        return mAccessData.getLastTemp();
    }

    /**
     * Returns a blank TraceTemp rather than null when no stage point exists.
     */
    public TraceTemp getLastTraceTempStage() {
        TraceTemp temp = mAccessData.getLastStageTemp();
        if (temp == null
                ) {
            temp = new TraceTemp();
        }
        return temp;
    }

    /**
     * Keeps the stage points plus the final point, so the last partial stage appears even though
     * it is not flagged. An empty detail list yields an empty result.
     */
    public List<TraceDetail> getStages(String traceNo) {
        List<TraceDetail> details = getDetails(traceNo);
        List<TraceDetail> result = new ArrayList<>();
        for (int i = 0, size = details.size(); i < size; i++) {
            TraceDetail detail = details.get(i);
            if (detail.isStageNode || i == size - 1) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Reads the JSON that saveNewTrace wrote to the cache path for traceNo; an empty or unreadable
     * file gives an empty list.
     */
    public List<TraceDetail> getDetails(String traceNo) {
        String path = FileUtils.getCacheFilePath(traceNo);
        String json = FileUtils.getStringFromFile(path);
        List<TraceDetail> details = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            details = GsonUtil.convertToDetail(json);
        }
        return details;
    }

    /**
     * Copies every temp point into a TraceDetail and stores the TraceEntity. It then writes the
     * details as JSON to the cache file named by the new UUID and returns that UUID. The ride's
     * total time and distance come from the last temp row.
     */
    public String saveNewTrace(double calorie, String startTime, String endTime, int type, int step1, int step2) {
        List<TraceTemp> temps = mAccessData.getTemps();     //查看骑行临时数据
        List<TraceDetail> details = new ArrayList<>(); //定义详细数据

        TraceTemp lastTemp = mAccessData.getLastTemp();
        String traceNo = TraceUtils.getUUID();
        long fastDating = 0;  //最短阶段耗时
        long slowDating = 0;  //最长阶段耗时

        //阶段起始信息
        long stageStartSecond = 0;   //总进程信息——总耗时
        float stageStartDistance = 0f; //总进程信息-总距离

        for (int i = 0, size = temps.size(); i < size; i++) {   //遍历骑行临时数据
            TraceTemp temp = temps.get(i);
            TraceDetail detail = new TraceDetail();
            detail.traceNo = traceNo;

            detail.isStageNode = temp.isStageNode;     //是否是阶段点
            detail.latitude = temp.latitude;       //纬度
            detail.longitude = temp.longitude;     //经度
            // Stage values are measured from the previous stage point, and the baseline moves only
            // at stage points. For example, stage points at totals 300 and 700 give stage times of
            // 300 and 400, and a plain point at 500 between them shows 200.
            detail.stageConsuming = temp.totalConsuming - stageStartSecond;  //骑行一段的总耗时（减去开始时间及之前的骑行耗时）
            detail.stageDistance = temp.totalDistance - stageStartDistance;   //骑行一段的总距离 (减去开始时间前的骑行距离)
            detail.totalDistance = temp.totalDistance;       //骑行总距离
            detail.totalConsuming = temp.totalConsuming;     //骑行总耗时
            if (detail.isStageNode) {   //若为阶段点
                stageStartSecond = temp.totalConsuming;     //下一阶段起始耗时即为当前总耗时
                stageStartDistance = temp.totalDistance;    //下一阶段起始距离即为当前总距离
                //比较阶段耗时
                if (fastDating == 0) {
                    // 0 doubles as "not yet set", so the first stage time is taken directly. With
                    // stages of 300, 400 and 300, fastDating ends at 300 and slowDating at 400.
                    fastDating = detail.stageConsuming;
                } else {
                    fastDating = Math.min(detail.stageConsuming, fastDating);
                }
                slowDating = Math.max(detail.stageConsuming, slowDating);
            }
            details.add(detail);
        }
        //创建骑行数据
        TraceEntity entity = new TraceEntity();
        entity.traceNo = traceNo;
        entity.consuming = lastTemp.totalConsuming;     //骑行时间
        entity.distance = lastTemp.totalDistance;   // 骑行距离
        entity.startTime = startTime;           //开始时间
        entity.endTime = endTime;               //结束时间
        entity.calorie = calorie;                   //卡路里
        entity.fastDating = fastDating;    //最短阶段耗时
        entity.slowDating = slowDating;    //最长阶段耗时
        entity.type = type;                         //骑行类型
        // step1 holds the steps of the start day, step2 those after midnight; readers add them.
        entity.step1 = step1;
        entity.step2 = step2;

        addTraceEntity(entity);   //存储骑行数据

        //存储临时骑行详细数据到缓存
        String path = FileUtils.getCacheFilePath(traceNo);
        FileUtils.saveStringToFile(GsonUtil.gson.toJson(details), path);
        return traceNo;
    }

    public List<TraceEntity> getNUploadEntity(int traceType) {
        return mAccessData.getNUploadEntity(traceType);
    }

    public List<TraceEntity> getNUploadEntity() {
        return mAccessData.getNUploadEntity();
    }

    public void addOrUpdStatistics(TraceStatistics statistic) {
        mAccessData.addOrUpdTraceStatis(statistic);
    }

    /**
     * 获取骑行统计
     *
     * @param type
     * @return
     */
    public TraceStatistics getStatisticsByType(int type) {
        return mAccessData.getStatics(type);
    }

    public int getTraceCount(int type, boolean isFilter) {
        return mAccessData.getTraceCount(type, isFilter);
    }

    public float getTraceDistance(int type, boolean isFilter) {
        return mAccessData.getTraceDistance(type, isFilter);
    }

    public int getTraceConsuming(int type, boolean isFilter) {
        return mAccessData.getTraceConsuming(type, isFilter);
    }

    /**
     * Built from the live aggregates with filtering off, unlike getStatisticsByType, which reads
     * the stored TraceStatistics row.
     */
    public TraceStatistics getTraceStatistics(int type) {
        TraceStatistics statistics = new TraceStatistics();
        statistics.consuming = getTraceConsuming(type, false);
        statistics.distance = getTraceDistance(type, false);
        statistics.count = getTraceCount(type, false);
        return statistics;
    }

    /**
     * Empties trace records, statistics and temp points together.
     */
    public void cleanTrace() {
        mAccessData.cleanTraceEntity();
        mAccessData.cleanTraceStatistic();
        mAccessData.clearTemp();
    }

    public void cleanTraceEntity(int type) {
        mAccessData.cleanTraceEntity(type);
    }
}
