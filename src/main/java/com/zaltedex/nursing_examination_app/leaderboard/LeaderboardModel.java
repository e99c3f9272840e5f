package com.zaltedex.nursing_examination_app.leaderboard;

import java.util.List;

/**
 * A lesson test's toppers as the server sends them: a list whose first entry holds the ranking
 * and whose second holds the asking user's standing. Name, rank, score and status are Base64
 * encoded; status 1 means the results are out.
 */
public class LeaderboardModel {
    private List<LeaderboardModel> leaderboardList, userRankList;
    private String name, rank, score, status;

    public List<LeaderboardModel> getLeaderboardList() {
        return leaderboardList;
    }

    public List<LeaderboardModel> getUserRankList() {
        return userRankList;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }
}
