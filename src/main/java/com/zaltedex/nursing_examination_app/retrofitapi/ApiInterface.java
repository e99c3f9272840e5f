package com.zaltedex.nursing_examination_app.retrofitapi;

import com.zaltedex.nursing_examination_app.signin.UserInfoAddModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("api/v2/v5_adduserinfo.php")
    Call<List<UserInfoAddModel>> addUserInfo(@Field("email") String email, @Field("name") String name);
}
