package com.quizapp.common.leaderboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the quiz leaderboard for a user. The value is null when the server has no answer for
 * the user or could not be reached.
 */
public class LeaderboardRepository {

    public LiveData<List<LeaderboardEntry>> fetchLeaderboard(int userId) {
        MutableLiveData<List<LeaderboardEntry>> leaderboard = new MutableLiveData<>();
        ApiClient.getClient().create(ApiInterface.class).getLeaderboard(userId, MyPersonalData.getQuizName()).enqueue(new Callback<List<LeaderboardEntry>>() {
            @Override
            public void onResponse(Call<List<LeaderboardEntry>> call, Response<List<LeaderboardEntry>> response) {
                leaderboard.setValue(response.body());
            }

            @Override
            public void onFailure(Call<List<LeaderboardEntry>> call, Throwable t) {
                leaderboard.setValue(null);
            }
        });
        return leaderboard;
    }
}
