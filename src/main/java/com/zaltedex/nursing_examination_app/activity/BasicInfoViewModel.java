/*
 * Loads the basic-info pages for a category from the server, once per ViewModel, and gives every
 * caller the same LiveData.
 */
package com.zaltedex.nursing_examination_app.activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

/**
 * The basic-info pages of the app, each with its title and content.
 */
public class BasicInfoViewModel extends ViewModel {

    private MutableLiveData<List> pages;

    public LiveData<List> fetchBasicInfo(String category) {
        // Only the first call starts a request; a later call, even for another category, gets the
        // first category's pages.
        if (pages == null) {
            pages = new MutableLiveData<>();
            ApiClient.publish(ApiClient.getClient().create(ApiInterface.class).getBasicInfo(category), pages);
        }
        return pages;
    }
}
