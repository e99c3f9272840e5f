package com.zaltedex.nursing_examination_app.retrofitapi;

import com.zaltedex.nursing_examination_app.signin.UserInfoAddModel;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("api/v2/v5_adduserinfo.php")
    Call<List<UserInfoAddModel>> addUserInfo(@Field("email") String email, @Field("name") String name);

    @FormUrlEncoded
    @POST("api/v2/v5_addquizresult.php")
    Call<ResponseBody> addQuizResult(@Field("email") String email, @Field("userid") String userId, @Field("catid") String catId,
                                     @Field("realquizid") String realQuizId, @Field("score") String score, @Field("answers") String answers,
                                     @Field("lessonid") String lessonId, @Field("timetaken") String timeTaken, @Field("quiztype") String quizType);

    @FormUrlEncoded
    @POST("api/v2/v5_addquery.php")
    Call<ResponseBody> addQuery(@Field("userid") String userId, @Field("type") String type, @Field("subject") String subject,
                                @Field("message") String message);
}
