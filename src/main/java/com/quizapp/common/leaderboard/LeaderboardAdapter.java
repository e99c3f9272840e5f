/*
 * Shows a list of LeaderboardEntry users in a RecyclerView, one leaderboard_row per entry with its
 * rank, name and total score. The adapter keeps the caller's list rather than a copy, so the row
 * count is that list's size at each call.
 */
package com.quizapp.common.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;

import java.util.List;

/**
 * The quiz leaderboard's rows: rank, name and total score.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.Row> {

    private final Context context;
    private final List<LeaderboardEntry> users;

    public LeaderboardAdapter(Context context, List<LeaderboardEntry> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Row(LayoutInflater.from(context).inflate(R.layout.leaderboard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        LeaderboardEntry user = users.get(position);
        // Rank and score are ints, so they go through String.valueOf; passing an int straight to
        // setText would be read as a string resource id.
        row.rank.setText(String.valueOf(user.getRank()));
        row.name.setText(user.getName());
        row.score.setText(String.valueOf(user.getTotalScore()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Holds the three views, looked up once per inflated row, so binding does not search the
     * layout again.
     */
    public static class Row extends RecyclerView.ViewHolder {
        public final TextView rank, name, score;

        public Row(View view) {
            super(view);
            rank = view.findViewById(R.id.row_rank);
            name = view.findViewById(R.id.row_name);
            score = view.findViewById(R.id.row_score);
        }
    }
}
