/*
 * Trace kind codes are walking 0 and running 1, apart from Constant.TRACE_RUNNING, a trace state
 * whose value is 0.
 */
package com.quarinor.mobilecbb.sport.config;

public class TraceType {
    //轨迹类型 走路0  跑步1
    public static final int TYPE_TRACE_WALKING = 0;
    public static final int TYPE_TRACE_RUNNING = 1;
}
