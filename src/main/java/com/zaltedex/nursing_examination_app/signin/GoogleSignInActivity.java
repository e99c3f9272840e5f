/*
 * Registers the Google account already signed in on the device with the app server, then stores
 * the user and opens the home screen. onCreate only wires the button. The tap reads the last
 * signed-in account and sends its email and display name with addUserInfo. The callback then
 * either shows an error message, or saves the email, the first returned user's id and the whole
 * returned list before starting MainActivity and finishing.
 */
package com.zaltedex.nursing_examination_app.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MainActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with the device's Google account, registers it with the app's server and stores the
 * user before opening the home screen.
 */
public class GoogleSignInActivity extends AppCompatActivity {

    /**
     * personalData saves the signed-in user, and messageView shows why signing in stopped.
     */
    MyPersonalData personalData;
    TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        personalData = new MyPersonalData(this);
        messageView = findViewById(R.id.signin_message);
        findViewById(R.id.sign_in_button).setOnClickListener(this::signIn);
    }

    private void signIn(View v) {
        // No sign-in flow is started here. Only an account Google Sign-In already knows is used,
        // and without one the tap just shows no_account.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            messageView.setText(R.string.no_account);
            return;
        }
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // The callback runs on the main thread because ApiClient's callback executor posts to the
        // main looper, so it can touch the views directly.
        api.addUserInfo(account.getEmail(), account.getDisplayName()).enqueue(new Callback<List<UserInfoAddModel>>() {
            @Override
            public void onResponse(Call<List<UserInfoAddModel>> call, Response<List<UserInfoAddModel>> response) {
                List<UserInfoAddModel> users = response.body();
                // A null body, which Retrofit gives for an error status, and an empty list both
                // count as failure, so nothing is stored.
                if (users == null || users.isEmpty()) {
                    messageView.setText(R.string.nointernet);
                    return;
                }
                // The email, user id and user list are saved before MainActivity starts, so the
                // stored user is in place when the home screen opens.
                personalData.saveString("email", account.getEmail());
                personalData.saveString("currentuserid", users.get(0).getId());
                personalData.saveArrayList(users, "allusersdata");
                startActivity(new Intent(GoogleSignInActivity.this, MainActivity.class));
                // Finishing drops the sign-in screen from the back stack.
                finish();
            }

            @Override
            public void onFailure(Call<List<UserInfoAddModel>> call, Throwable t) {
                messageView.setText(R.string.nointernet);
            }
        });
    }
}
