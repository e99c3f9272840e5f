package com.zaltedex.nursing_examination_app.retrofitapi;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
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

    /**
     * Publishes the call's answer to the view model's data, null when the server refused or the
     * call failed.
     */
    public static <T> void publish(Call<T> call, MutableLiveData<T> data) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                data.setValue(null);
            }
        });
    }
}
