/*
 * Keeps a single request for the questions above a given id, and hands the same LiveData to every
 * caller for as long as this view model lives.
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
 * The questions the server has above a question id.
 */
public class QuestionsViewModel extends ViewModel {

    private MutableLiveData<List<QuestionsModel>> questions;

    /**
     * The first call sends maxId and the key, and later calls get the existing LiveData whatever
     * they pass. The value is the list, or null on failure or refusal, and it is set on the main
     * thread by ApiClient.publish.
     */
    public LiveData<List<QuestionsModel>> fetchQuestions(int maxId, String requestKey) {
        if (questions == null) {
            questions = new MutableLiveData<>();
            ApiClient.publish(ApiClient.getClient().create(ApiInterface.class).getQuestionsAfter(maxId, requestKey), questions);
        }
        return questions;
    }
}
