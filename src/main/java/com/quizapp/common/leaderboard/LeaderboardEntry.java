package com.quizapp.common.leaderboard;

import java.util.List;

/**
 * The quiz leaderboard as the server sends it: a list whose first entry holds the ranked users and
 * whose second holds the asking user's own standing. Each user has a name, total score and rank.
 */
public class LeaderboardEntry {
    private List<LeaderboardEntry> users, entries;
    private String name;
    private int totalscore, rank;

    public List<LeaderboardEntry> getUsers() {
        return users;
    }

    public List<LeaderboardEntry> getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    public int getTotalScore() {
        return totalscore;
    }

    public int getRank() {
        return rank;
    }
}
