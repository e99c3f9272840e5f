package com.quizapp.common.leaderboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

/**
 * Fetches the quiz leaderboard for a user. The value is null when the server has no answer for
 * the user or could not be reached.
 */
public class LeaderboardRepository {

    public LiveData<List<LeaderboardEntry>> fetchLeaderboard(int userId) {
        MutableLiveData<List<LeaderboardEntry>> leaderboard = new MutableLiveData<>();
        ApiClient.publish(ApiClient.getClient().create(ApiInterface.class).getLeaderboard(userId, MyPersonalData.getQuizName()), leaderboard);
        return leaderboard;
    }
}
