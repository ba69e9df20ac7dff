/*
 * Checks TraceDataManager's local trace store. Points collected during a trace become a saved
 * trace with its details and stages. History lists one type, with the later start first, and
 * statistics sum every trace of one type. recordTrace builds a trace from a list of distances, one
 * point per minute, and returns its trace number.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import com.quarinor.mobilecbb.sport.SportTestBase;
import com.quarinor.mobilecbb.sport.config.TraceType;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TraceDataManagerTest extends SportTestBase {

    /**
     * One recorded point at a fixed longitude, with elapsed seconds, running distance and a stage
     * flag.
     */
    private static TraceTemp point(double lat, long seconds, float metres, boolean stage) {
        TraceTemp temp = new TraceTemp();
        temp.latitude = lat;
        temp.longitude = 116.3;
        temp.totalConsuming = seconds;
        temp.totalDistance = metres;
        temp.isStageNode = stage;
        return temp;
    }

    private String recordTrace(TraceDataManager manager, String start, int type, float... metres) {
        manager.clearTemp();
        for (int i = 0; i < metres.length; i++) {
            // Point i lies at 60 × (i + 1) seconds. It is flagged as a stage node when its
            // distance is a whole multiple of 1000 m.
            manager.addOrUpdTraceTemp(point(39.9 + i * 0.001, 60L * (i + 1), metres[i], metres[i] % 1000 == 0));
        }
        return manager.saveNewTrace(50.5, start, start, type, 800, 0);
    }

    @Test
    public void finishedTrace_isSaved_listedByType_andSummed() {
        TraceDataManager manager = TraceDataManager.getInstance(context);
        // The first run's points are at 300, 1000 and 1500 m, reached at 60, 120 and 180 s.
        String first = recordTrace(manager, "2026-12-14 08:00:00", TraceType.TYPE_TRACE_RUNNING, 300f, 1000f, 1500f);
        recordTrace(manager, "2026-12-15 08:00:00", TraceType.TYPE_TRACE_RUNNING, 400f, 900f);
        recordTrace(manager, "2026-12-15 09:00:00", TraceType.TYPE_TRACE_WALKING, 600f);

        List<TraceEntity> runs = manager.getTraceHistory(TraceType.TYPE_TRACE_RUNNING);
        assertEquals(2, runs.size());
        // The later start comes first, and the walking trace is not listed.
        assertEquals("2026-12-15 08:00:00", runs.get(0).startTime);
        TraceEntity saved = manager.getTraceEntity(first);
        assertEquals(1500f, saved.distance, 0f);
        // The saved trace takes its distance and time from its last point: 1500 m at 3 × 60 = 180
        // s.
        assertEquals(180L, saved.consuming);
        assertEquals(3, manager.getDetails(first).size());
        assertEquals(2, manager.getStages(first).size());

        TraceStatistics statistics = manager.getTraceStatistics(TraceType.TYPE_TRACE_RUNNING);
        assertEquals(2, statistics.count);
        // Running only: 1500 + 900 = 2400 m and 180 + 120 s; the walking trace's 600 m is left
        // out.
        assertEquals(2400f, statistics.distance, 0f);
        assertEquals(180 + 120, statistics.consuming);
    }

    @Test
    public void clearTemp_dropsTheLastTracesPoints() {
        TraceDataManager manager = TraceDataManager.getInstance(context);
        // Points build up one by one until clearTemp drops them.
        manager.addOrUpdTraceTemp(point(39.9, 10, 100f, false));
        manager.addOrUpdTraceTemp(point(39.91, 20, 200f, false));
        assertEquals(2, manager.getTemps().size());

        manager.clearTemp();

        assertTrue(manager.getTemps().isEmpty());
    }
}
