/*
 * Declares the app server's endpoints for Retrofit, which builds the implementation from the
 * annotations. Callers get a Call and run it with enqueue, either directly or through
 * ApiClient.publish. Writes are form-encoded POSTs whose ResponseBody is left unparsed, except the
 * favorites upload, which sends a JSON body. Reads are GETs with query parameters, and Gson turns
 * their JSON lists into model objects. Most reads carry a request key in the "key" parameter.
 */
package com.zaltedex.nursing_examination_app.retrofitapi;

import com.quizapp.common.leaderboard.LeaderboardEntry;
import com.zaltedex.nursing_examination_app.leaderboard.LeaderboardModel;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;
import com.zaltedex.nursing_examination_app.quiz.QuizScoreModel;
import com.zaltedex.nursing_examination_app.signin.UserInfoAddModel;

import java.util.List;

import models.FavoriteInfo;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The server answers with a list of registered users, and GoogleSignInActivity takes the first
     * entry's id as the current user's id.
     */
    @FormUrlEncoded
    @POST("api/v2/v5_adduserinfo.php")
    Call<List<UserInfoAddModel>> addUserInfo(@Field("email") String email, @Field("name") String name);

    /**
     * Every field is sent as a string, numbers included, and the answer is left unparsed.
     */
    @FormUrlEncoded
    @POST("api/v2/v5_addquizresult.php")
    Call<ResponseBody> addQuizResult(@Field("email") String email, @Field("userid") String userId, @Field("catid") String catId,
                                     @Field("realquizid") String realQuizId, @Field("score") String score, @Field("answers") String answers,
                                     @Field("lessonid") String lessonId, @Field("timetaken") String timeTaken, @Field("quiztype") String quizType);

    @FormUrlEncoded
    @POST("api/v2/v5_addquery.php")
    Call<ResponseBody> addQuery(@Field("userid") String userId, @Field("type") String type, @Field("subject") String subject,
                                @Field("message") String message);

    /**
     * Asks for the questions whose id is above maxId.
     */
    @GET("api/v2/v5_questionsafter.php")
    Call<List<QuestionsModel>> getQuestionsAfter(@Query("qid") int maxId, @Query("key") String requestKey);

    /**
     * dated is sent exactly as given. QuestionsUpdatedViewModel documents it as yyyyMMdd.
     */
    @GET("api/v2/v5_questionsupdated.php")
    Call<List<QuestionsModel>> getQuestionsUpdated(@Query("dated") String dated, @Query("key") String requestKey);

    @GET("api/v2/v5_quizscores.php")
    Call<List<QuizScoreModel>> getQuizScore(@Query("userid") String userId, @Query("key") String requestKey);

    /**
     * This is a raw List with no element type, so Gson fills it with its own generic maps and
     * lists rather than model objects.
     */
    @GET("api/v2/v5_basicinfo.php")
    Call<List> getBasicInfo(@Query("category") String category);

    /**
     * Not form-encoded: the list goes out as a JSON array through the Gson converter, one object
     * per FavoriteInfo.
     */
    @POST("api/v2/v5_addfavinfo.php")
    Call<ResponseBody> addFavInfo(@Body List<FavoriteInfo> favorites);

    /**
     * The quiz name travels in the key parameter, not a request key.
     */
    @GET("api/v2/v5_leaderboard.php")
    Call<List<LeaderboardEntry>> getLeaderboard(@Query("userid") int userId, @Query("key") String quizName);

    /**
     * The test id travels as lessonid, matching the lessonid extra that PapersToppersListActivity
     * receives.
     */
    @GET("api/v2/v5_lessontoppers.php")
    Call<List<LeaderboardModel>> getLessonToppers(@Query("lessonid") String lessonId, @Query("testcat") String testCategory,
                                                  @Query("mainclassid") String mainClassId, @Query("userid") String userId, @Query("key") String token);

    @GET("api/v2/v5_tests.php")
    Call<List<TestsModel>> getTests(@Query("userid") String userId, @Query("section") int section, @Query("key") String requestKey);

    /**
     * Sends no key, unlike most other reads.
     */
    @GET("api/v2/v5_testquestions.php")
    Call<List<QuestionsModel>> getPreTestQuestionsData(@Query("quizid") String quizId, @Query("testid") String testId, @Query("dbname") String dbName);

    /**
     * answers is a JSON array string with one entry per question, such as ["b","c","0","0","0"] in
     * the tests, where "0" marks an unanswered question.
     */
    @FormUrlEncoded
    @POST("api/v2/v5_addtestresult.php")
    Call<ResponseBody> addTestResult(@Field("userid") String userId, @Field("testid") String testId, @Field("answers") String answers);
}
