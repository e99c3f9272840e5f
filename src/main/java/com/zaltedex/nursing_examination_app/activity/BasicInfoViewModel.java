package com.zaltedex.nursing_examination_app.activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The basic-info pages of the app, each with its title and content.
 */
public class BasicInfoViewModel extends ViewModel {

    private MutableLiveData<List> pages;

    public LiveData<List> fetchBasicInfo(String category) {
        if (pages == null) {
            pages = new MutableLiveData<>();
            ApiClient.getClient().create(ApiInterface.class).getBasicInfo(category).enqueue(new Callback<List<Map<String, String>>>() {
                @Override
                public void onResponse(Call<List<Map<String, String>>> call, Response<List<Map<String, String>>> response) {
                    pages.setValue(response.body());
                }

                @Override
                public void onFailure(Call<List<Map<String, String>>> call, Throwable t) {
                }
            });
        }
        return pages;
    }
}
