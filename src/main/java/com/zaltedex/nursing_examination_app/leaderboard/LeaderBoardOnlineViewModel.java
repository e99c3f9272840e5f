/*
 * Fetches one lesson test's toppers once per ViewModel and keeps the result in LiveData, which
 * observers keep across configuration changes.
 */
package com.zaltedex.nursing_examination_app.leaderboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

/**
 * The toppers of one lesson test, with the asking user's standing.
 */
public class LeaderBoardOnlineViewModel extends ViewModel {

    private MutableLiveData<List<LeaderboardModel>> toppers;

    public LiveData<List<LeaderboardModel>> getLessonToppers(String lessonId, String testCategory, String mainClassId, String userId, String token) {
        // Only the first call starts a request; later calls return the same LiveData and ignore
        // the arguments they pass.
        if (toppers == null) {
            toppers = new MutableLiveData<>();
            // ApiClient.publish delivers the call's result into toppers.
            ApiClient.publish(ApiClient.getClient().create(ApiInterface.class)
                    .getLessonToppers(lessonId, testCategory, mainClassId, userId, token), toppers);
        }
        return toppers;
    }
}
