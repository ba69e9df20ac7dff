/*
 * Uploads two runs recorded through TraceDataManager to the stub, then lists them, fetches one in
 * detail, deletes the other and reads the statistics, all through DataFetcher. call turns each
 * callback request into a blocking one: it pumps the looper until onSuccess stores the JSON reply.
 * A reply that never succeeds ends in await's time-out.
 */
package com.quarinor.mobilecbb.sport.net;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.ServerTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataFetcherTest extends ServerTestBase {

    /**
     * Clears any earlier points, then adds three points 0.001 degrees of latitude apart, at 100,
     * 200 and 300 s, with distance rising in thirds to the given total (1200 gives 400, 800,
     * 1200). The trace is saved with its start as both of its times, and the returned trace number
     * is what later calls refer to.
     */
    private String record(TraceDataManager manager, String start, float metres) {
        manager.clearTemp();
        for (int i = 1; i <= 3; i++) {
            TraceTemp temp = new TraceTemp();
            temp.latitude = 39.9 + i * 0.001;
            temp.longitude = 116.3;
            temp.totalConsuming = 100 * i;
            temp.totalDistance = metres * i / 3;
            manager.addOrUpdTraceTemp(temp);
        }
        return manager.saveNewTrace(30, start, start, TraceType.TYPE_TRACE_RUNNING, 500, 0);
    }

    private JSONObject call(java.util.function.Consumer<JsonHttpResponseHandler> request) throws Exception {
        // Read by the await lambda; only onSuccess sets it.
        final AtomicReference<JSONObject> reply = new AtomicReference<>();
        request.accept(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                reply.set(response);
            }
        });
        await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void traces_uploadedThenListedDetailedAndDeleted() throws Exception {
        signIn(USER_ID);
        TraceDataManager manager = TraceDataManager.getInstance(context);
        String older = record(manager, TimeFormatHelper.getYMD() + " 07:00:00", 1200f);
        String newer = record(manager, TimeFormatHelper.getYMD() + " 18:00:00", 3000f);
        DataFetcher fetcher = DataFetcher.getInstance();

        // The upload is done once no trace is left waiting; both runs are then on the server, and
        // the older one is marked 1.
        fetcher.uploadTrace(context);
        await(() -> manager.getNUploadEntity().isEmpty());
        assertEquals(1, manager.getTraceEntity(older).isUpload);
        assertEquals(2, server.sport.traces.get(USER_ID).size());

        JSONObject history = call(h -> fetcher.fetchTrace(USER_ID, TimeFormatHelper.getYMD(), TraceType.TYPE_TRACE_RUNNING, h));
        List<TraceEntity> listed = GsonUtil.convertToEntity(history.getJSONArray("data").toString());
        // The list comes back newest first: the 18:00 run before the 07:00 one.
        assertEquals(newer, listed.get(0).traceNo);
        assertEquals(older, listed.get(1).traceNo);
        // Writing the listed traces back does not add rows, because the same two runs were already
        // stored locally.
        manager.addOrUpdateTraces(listed);
        assertEquals(2, manager.getTraceHistory(TraceType.TYPE_TRACE_RUNNING).size());

        JSONObject detail = call(h -> fetcher.fetchTraceDetail(newer, h));
        // The detail data is a JSON string that decodes to the three recorded points.
        assertEquals(3, GsonUtil.convertToDetail((String) detail.get("data")).size());

        JSONObject deleted = call(h -> fetcher.deleteTrace(USER_ID, older, TraceType.TYPE_TRACE_RUNNING, h));
        BaseResult result = GsonUtil.toObject(deleted.toString(), BaseResult.class);
        assertEquals(1, result.status);
        // Status 1 and a count of 1 mean one trace was deleted.
        assertEquals(1, deleted.getJSONObject("data").getInt("count"));

        JSONObject statistics = call(h -> fetcher.fetchTraceStatics(USER_ID, TraceType.TYPE_TRACE_RUNNING, h));
        // Only the newer run's 3000 m is left once the older 1200 m run is deleted.
        assertEquals(3000.0, statistics.getJSONObject("data").getDouble("distance"), 0.01);
        assertTrue(server.sport.traces.get(USER_ID).containsKey(newer));
    }
}
