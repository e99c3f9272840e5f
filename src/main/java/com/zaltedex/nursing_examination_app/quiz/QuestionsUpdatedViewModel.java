/*
 * Keeps a single request for the questions the server changed since a given date, and hands the
 * same LiveData to every caller for as long as this view model lives.
 */
package com.zaltedex.nursing_examination_app.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

/**
 * The questions the server changed since a date (yyyyMMdd).
 */
public class QuestionsUpdatedViewModel extends ViewModel {

    private MutableLiveData<List<QuestionsModel>> questions;

    /**
     * Only the first call's arguments are used, and later calls with another date or key get the
     * existing LiveData. Its value is the server's list, or null when the call fails or the server
     * refuses, and it is set on the main thread.
     */
    public LiveData<List<QuestionsModel>> fetchUpdated(String dated, String requestKey) {
        if (questions == null) {
            questions = new MutableLiveData<>();
            ApiClient.publish(ApiClient.getClient().create(ApiInterface.class).getQuestionsUpdated(dated, requestKey), questions);
        }
        return questions;
    }
}
