/*
 * Sets up the Application, storing itself in the static mInstance that MainActivity uses for
 * broadcasts, and initializes the Baidu map SDK before any map component runs.
 */
package com.quarinor.mobilecbb.sport;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class Sport extends Application {

    public static Application mInstance = null;
    public static final String UPDATE_ACTION = "com.quarinor.mobilecbb.sport.Refresh";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
    }
}
