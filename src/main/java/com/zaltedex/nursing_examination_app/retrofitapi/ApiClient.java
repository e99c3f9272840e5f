package com.zaltedex.nursing_examination_app.retrofitapi;

import android.os.Handler;
import android.os.Looper;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    /**
     * Callbacks run on the main thread, where the view models publish their values.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyPersonalData.getBaseUrl())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
