/*
 * Retrofit interface declaring the app's HTTP endpoints. Retrofit generates the implementation,
 * and callers in this package get it through getService. getAppConfig's relative path resolves
 * against the client's base URL, the @Url methods take a full URL per call, and the account,
 * feedback and avatar methods name absolute URLs. Signed variants carry a Base64 signature from
 * buildSignHeader or buildSignature in the Secinfo header. Most methods return RxJava Observables;
 * uploadAvatar returns a Call that the caller enqueues itself.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.community.bean.SubmitResultBean;
import com.garmetro.jktt.login.bean.UserInfoBean;
import com.garmetro.jktt.wbapi.WBAuthActivity;

import java.util.LinkedHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Description: retrofit2.0
 *
 */

public interface ApiService {

    // base url
    @GET("getAppConfig.php")
    Observable<JsonObject> getAppConfig();

    // 表单post或get请求
    @FormUrlEncoded
    @POST
    Observable<JsonObject> postWithHeader(@Header("Garmetro-Secinfo") String secInfo,
                                          @Url String url,
                                          @FieldMap LinkedHashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> post(@Url String url,
                                @FieldMap LinkedHashMap<String, String> paramsMap);

    /**
     * Same signed header as postWithHeader, but the parameters go into the query string.
     */
    @GET
    Observable<JsonObject> getWithHeader(@Header("Garmetro-Secinfo") String secInfo, @Url String url,
                                         @QueryMap LinkedHashMap<String, String> paramsMap);

    @GET
    Observable<JsonObject> get(@Url String url,
                               @QueryMap LinkedHashMap<String, String> paramsMap);

    // 账号相关
    @GET("https://api.weibo.com/2/users/show.json")
    Observable<WBAuthActivity.WeiboUser> getWeiboUser(@Query("access_token") String accessToken,
                                                      @Query("uid") String uid);

    // 检查账号
    @FormUrlEncoded
    @POST("https://auth.driving-app.example/api/chkaccount")
    Observable<UserInfoBean> checkAccount(@Header("Garmetro-Secinfo") String secInfo,
                                          @Field("username") String username,
                                          @Field("usernamekey") String usernameKey);

    // 反馈
    @FormUrlEncoded
    @POST("http://ac.driving-app.example/feedback.php")
    Observable<SubmitResultBean> submitFeedback(@Field("contact") String contact,
                                                @Field("content") String content,
                                                @Field("type") String type,
                                                @Field("imgs") String imgs,
                                                @Field("extra") String extra);

    // 头像
    @Multipart
    @POST("https://auth.driving-app.example/api/upavatar")
    Call<JsonObject> uploadAvatar(@Header("Garmetro-Secinfo") String secInfo,
                                  @Part("SQH") RequestBody sqh,
                                  @Part MultipartBody.Part file);

}
