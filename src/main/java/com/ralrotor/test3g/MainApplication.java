package com.ralrotor.test3g;

import android.app.Application;

import com.ralrotor.test3g.util.SharedPreUtil;

/**
 * Where the program starts: hands the app's context to SharedPreUtil.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreUtil.init(this);
    }
}
