/*
 * Loads a pre-test question list from the remote API and exposes it as LiveData for observers.
 * getPreTestQuestions creates the holder and starts fetchQuestions on its first call only. The
 * asynchronous callback then publishes the response body, or null on failure.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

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

public class QuestionsPaperViewModel extends ViewModel
{
    private MutableLiveData<List<QuestionsModel>> questionsData;

    /**
     * Later calls return the cached data and ignore their arguments, so a different quiz or test
     * needs a new ViewModel.
     */
    public LiveData<List<QuestionsModel>> getPreTestQuestions(String quizid, String testid, String dbname)
    {
        if(questionsData==null)
        {
            // Created once; later calls return the same data
            questionsData=new MutableLiveData<>();
            fetchQuestions(quizid,testid,dbname);
        }

        return questionsData;
    }
    /**
     * Requires getPreTestQuestions to have created questionsData first, because both callbacks
     * write to it.
     */
    public void fetchQuestions(String quizid, String testid, String dbname)
    {
        ApiInterface apiInterface=ApiClient.getClient().create(ApiInterface.class);
        Call<List<QuestionsModel>> call=apiInterface.getPreTestQuestionsData(quizid, testid, dbname);

        call.enqueue(new Callback<List<QuestionsModel>>() {
            // Retrofit's body() is null for an unsuccessful HTTP response, so observers can
            // receive null here as well.
            @Override
            public void onResponse(Call<List<QuestionsModel>> call, Response<List<QuestionsModel>> response) {
                questionsData.setValue(response.body());// publish the response to observers
            }

            @Override
            public void onFailure(Call<List<QuestionsModel>> call, Throwable t) {
                questionsData.setValue(null);// a failed fetch publishes null
            }
        });

    }
}
