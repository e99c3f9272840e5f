/*
 * Holds a user's quiz score list in LiveData inside a ViewModel. The first getQuizScores call
 * creates the holder and starts an asynchronous Retrofit request. Later calls return the same
 * holder without refetching, even with different arguments. Observers receive the response body as
 * the new value.
 */
package com.zaltedex.nursing_examination_app.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizScoreViewModel extends ViewModel {

    private MutableLiveData<List<QuizScoreModel>> scores;

    public LiveData<List<QuizScoreModel>> getQuizScores(String userId, String requestKey) {
        if(scores == null){
            scores = new MutableLiveData<>();
            loadQuizScores(userId, requestKey);
        }
        return scores;
    }

    public void loadQuizScores(String userId, String requestKey) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<List<QuizScoreModel>> call = api.getQuizScore(userId, requestKey);
        call.enqueue(new Callback<List<QuizScoreModel>>() {
            @Override
            public void onResponse(Call<List<QuizScoreModel>> call, Response<List<QuizScoreModel>> response) {
                // A non-success HTTP response also arrives here, and its body() is null, so
                // observers can receive null on this path as well.
                scores.setValue(response.body());
            }

            // On failure observers receive null too.
            @Override
            public void onFailure(Call<List<QuizScoreModel>> call, Throwable t) {
                scores.setValue(null);
            }
        });
    }
}
