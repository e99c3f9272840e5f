/*
 * Shows a list of toppers in RecyclerView rows, with one row per LeaderboardModel. The row holder
 * comes from the shared quiz leaderboard package. The rank, name and score arrive Base64 encoded
 * and are decoded each time a row is bound.
 */
package com.zaltedex.nursing_examination_app.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quizapp.common.leaderboard.LeaderboardAdapter.Row;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.util.List;

/**
 * A lesson test's toppers: rank, name and score, decoded, in the quiz leaderboard's rows.
 */
public class LeaderBoardListAdapter extends RecyclerView.Adapter<Row> {

    private final Context context;
    private final MyPersonalData personalData;
    private final List<LeaderboardModel> users;

    public LeaderBoardListAdapter(Context context, List<LeaderboardModel> users) {
        this.context = context;
        this.users = users;
        // A single MyPersonalData is created per adapter and reused for decoding every row.
        personalData = new MyPersonalData(context);
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the RecyclerView as parent so the row's layout params apply, but not
        // attached, because RecyclerView adds the row itself.
        return new Row(LayoutInflater.from(context).inflate(R.layout.leaderboard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        LeaderboardModel user = users.get(position);
        // The encoded fields are decoded each time the row binds, so scrolling back decodes them
        // again.
        row.rank.setText(personalData.decodeBase64(user.getRank()));
        row.name.setText(personalData.decodeBase64(user.getName()));
        row.score.setText(personalData.decodeBase64(user.getScore()));
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so any change to it shows only after the caller notifies
        // the adapter.
        return users.size();
    }
}
