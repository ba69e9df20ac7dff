/*
 * Sends trace requests to a web API: each public method puts its arguments into loopj
 * RequestParams and passes them with the caller's JsonHttpResponseHandler to HttpUtil for a GET or
 * POST, so answers arrive asynchronously in the handler. uploadTrace(Context) drives the bulk
 * path: it loads the traces TraceDataManager reports as not uploaded, stamps the current user id
 * on each and uploads each with its cached point file. It marks a trace uploaded only when the
 * server's status equals Constant.HTTP_RESULT_OK.
 */
package com.quarinor.mobilecbb.sport.net;

import android.content.Context;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: DataFetcher
 * @Description: 联网获取轨迹信息的类
 * 
 */
public class DataFetcher {

    /**
     * Lazily created by getInstance; the class keeps no other state.
     */
    private static DataFetcher mDataFetcher;

    private DataFetcher() {
        super();
    }

    /**
     * @Title: getInstance
     * @Description: 获取实例
     * @return 实例
     */
    public static DataFetcher getInstance() {
        if (mDataFetcher == null) {
            mDataFetcher = new DataFetcher();
        }
        return mDataFetcher;
    }

    /**
     * @Title: uploadTrace
     * @Description: 上传轨迹信息
     * @param traceEntity 轨迹实体
     * @param handler http响应
     */
    public void uploadTrace(TraceEntity traceEntity, String tracePath,
            JsonHttpResponseHandler handler) {
        // The params hold a File, so the request goes out as a multipart upload.
        RequestParams params = getTraceParams(traceEntity, tracePath);
        HttpUtil.doPost("https://api.example/Pedometer/trace/upload", params, handler);
    }

    /**
     * @Title: fetchTrace
     * @Description: 提取轨迹
     * @param date 时间
     * @param type 轨迹类型
     * @param handler http响应
     */
    public void fetchTrace(String userId, String date, int type,
            JsonHttpResponseHandler handler) {
        // The date goes out as last_time, in whatever format the caller passes.
        RequestParams params = getTraceEntityParams(userId, date, type);
        HttpUtil.doGet("https://api.example/Pedometer/trace/fetchTraceHistory", params, handler);
    }

    // 将在服务器端删除！
    public void deleteTrace(String userId, String traceNo, int type,
            JsonHttpResponseHandler handler) {

        // Only asks the server to delete; locally stored traces are not touched here.
        RequestParams params = new RequestParams();
        params.put("trace_no", traceNo);
        params.put("user_id", userId);
        params.put("type", type);

        HttpUtil.doPost("https://api.example/Pedometer/trace/deleteTrace", params, handler);
    }

    /**
     * @Title: fetchTraceDetail
     * @Description: 提取出单条轨迹的轨迹点信息
     * @param traceNo 轨迹实体的编号
     * @param handler http响应
     */
    public void fetchTraceDetail(String traceNo, JsonHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("trace_no", traceNo);

        HttpUtil.doGet("https://api.example/Pedometer/trace/getDetails", params, handler);
    }

    public void fetchTraceStatics(String userId, int type,
            JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("type", type);

        HttpUtil.doGet("https://api.example/Pedometer/trace/fetchTraceStatistics", params, handler);
    }

    private RequestParams getTraceParams(TraceEntity traceEntity,
            String tracePath) {
        // If no file exists at tracePath, an empty one is created so the upload still carries a
        // trace_details_file part. If creation fails, the exception is printed and the params go
        // out without it.
        File file = new File(tracePath);

        RequestParams params = new RequestParams();
        // The whole entity, including the userId set by the caller, is sent as one JSON string.
        params.put("trace_entity", GsonUtil.toJson(traceEntity));

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            params.put("trace_details_file", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private RequestParams getTraceEntityParams(String userId, String date,
            int type) {
        System.out.println("size user " + userId + "  " + date + " " + type);
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("last_time", date);
        params.put("type", type);
        return params;
    }

    public void uploadTrace(Context context) {
        final TraceDataManager dataManager = TraceDataManager
                .getInstance(context);
        final List<TraceEntity> entitys = dataManager.getNUploadEntity();
        final DataFetcher mFetcher = DataFetcher.getInstance();

        ExternalInterface externalInterface = new ExternalInterface(context);
        String userId = externalInterface.getQuarinorId();

        int size = entitys.size();

        // One request per entity is started in the loop without waiting, so answers can come back
        // in any order.
        for (int i = 0; i < size; i++) {
            final TraceEntity entity = entitys.get(i);
            // Written into every entity before it is serialized, so the upload carries the current
            // user.
            entity.userId = userId;
            String traceNo = entity.traceNo;
            // The point file is looked up in the cache by trace number.
            String tracePath = FileUtils.getCacheFilePath(traceNo);
            mFetcher.uploadTrace(entity, tracePath,
                    new JsonHttpResponseHandler() {
                        // The upload answers a JSON object (BaseResult).
                        @Override
                        public void onSuccess(int i, Header[] headers,
                                JSONObject jsonObject) {
                            super.onSuccess(i, headers, jsonObject);
                            // Only status is checked; any other status or a failed request leaves
                            // the entity's isUpload and its stored record unchanged.
                            BaseResult result = GsonUtil.toObject(
                                    jsonObject.toString(), BaseResult.class);
                            if (result.status == Constant.HTTP_RESULT_OK) {
                                // Sets the flag, then persists it through updateTraceUpload; this
                                // handler runs once per uploaded trace.
                                entity.isUpload = 1;
                                dataManager.updateTraceUpload(entity);
                            }
                        }
                    });
        }
    }
}
