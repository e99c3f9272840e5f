package com.zaltedex.nursing_examination_app.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The questions the server has above a question id.
 */
public class QuestionsViewModel extends ViewModel {

    private MutableLiveData<List<QuestionsModel>> questions;

    public LiveData<List<QuestionsModel>> fetchQuestions(int maxId, String requestKey) {
        if (questions == null) {
            questions = new MutableLiveData<>();
            ApiClient.getClient().create(ApiInterface.class).getQuestionsAfter(maxId, requestKey).enqueue(new Callback<List<QuestionsModel>>() {
                @Override
                public void onResponse(Call<List<QuestionsModel>> call, Response<List<QuestionsModel>> response) {
                    questions.setValue(response.body());
                }

                @Override
                public void onFailure(Call<List<QuestionsModel>> call, Throwable t) {
                }
            });
        }
        return questions;
    }
}
