/*
 * Retrofit interface that declares the requests this HTTP layer issues; Retrofit generates the
 * implementation that the managers reach through getService. Methods taking @Url get their full
 * address at call time, while the rest bind a fixed HttpConstant address in their annotation. Most
 * return RxJava Observables for the managers to subscribe to. The two photo uploads return a Call,
 * which the caller must execute or enqueue itself.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.bean.HeadLinesData;
import com.garmetro.jktt.community.bean.SubmitResultBean;
import com.garmetro.jktt.login.bean.UserInfoBean;
import com.garmetro.jktt.wbapi.WBAuthActivity;
import com.garmetro.ybjk.module.setting.bean.UpdateVersionResult;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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

public interface HttpService {

    @GET
    Observable<JsonObject> loadDataWithUrl(@Url String remoteUrl);

    @GET
    Observable<JsonObject> loadUrlWithGet(@Url String remoteUrl, @QueryMap LinkedHashMap<String, String> data);

    /**
     * This overload is picked by its extra leading String, so the signed header value must come
     * before the URL.
     */
    @GET
    Observable<JsonObject> loadUrlWithGet(@Header("Garmetro-Secinfo") String secInfo, @Url String remoteUrl, @QueryMap LinkedHashMap<String, String> data);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> loadUrlWithPost(@Url String remoteUrl, @FieldMap LinkedHashMap<String, String> data);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> loadUrlWithPost(@Header("Garmetro-Secinfo") String secInfo, @Url String remoteUrl, @FieldMap LinkedHashMap<String, String> data);

    @GET(HttpConstant.SINA_BLOG_LOGIN_URL)
    Observable<WBAuthActivity.WbUserInfoResult> doOnSinaLogin(@Query("access_token") String token, @Query("uid") String uid);

    @FormUrlEncoded
    @POST(HttpConstant.WE_CHAT_ACCESS_TOKEN_URL)
    Observable<JsonObject> doOnWeChatLogin1(@Field("appid") String appid, @Field("secret") String secret, @Field("code") String code, @Field("grant_type") String grant_type);

    @FormUrlEncoded
    @POST(HttpConstant.WE_CHAT_USER_INFO_URL)
    Observable<JsonObject> doOnWeChatLogin2(@Field("access_token") String access_token, @Field("openid") String openid);

    @FormUrlEncoded
    @POST(HttpConstant.HEADLINE_LIST_URL)
    Observable<JsonObject> getHeadLines2(@Field("model") String result, @Field("pageNum") String result2);

    @FormUrlEncoded
    @POST(HttpConstant.HEADLINE_LIST_TT_TS_URL)
    Observable<HeadLinesData> getHeadLines(@Field("appcode") String result, @Field("ismain") String result1, @Field("location") String result2);

    @FormUrlEncoded
    @POST(HttpConstant.HEADLINE_LIST_TT_TS_URL)
    Observable<HeadLinesData> getHeadLines1(@FieldMap Map<String, String> map);

    @GET
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    /**
     * SQH travels as a named part, and the photo as a prebuilt MultipartBody.Part that carries its
     * own headers.
     */
    @Multipart
    @POST(HttpConstant.CHANGE_USER_PHOTO_URL)
    Call<JsonObject> uploadUserPhoto(@Header("Garmetro-Secinfo") String secInfo, @Part("SQH") RequestBody sqh, @Part MultipartBody.Part photo);

    /**
     * Same endpoint and parameters as uploadUserPhoto.
     */
    @Multipart
    @POST(HttpConstant.CHANGE_USER_PHOTO_URL)
    Call<JsonObject> uploadUserPhotoNew(@Header("Garmetro-Secinfo") String secInfo, @Part("SQH") RequestBody sqh, @Part MultipartBody.Part photo);

    @FormUrlEncoded
    @POST(HttpConstant.SUBMIT_FEEDBACK_URL)
    Observable<SubmitResultBean> submitFeedBackInfo(@Field("contact") String result, @Field("content") String result1, @Field("type") String result2, @Field("imgs") String result3, @Field("extra") String result4);

    /**
     * Body-less POST whose response is parsed into UpdateVersionResult.
     */
    @POST(HttpConstant.UPDATE_VERSION_URL)
    Observable<UpdateVersionResult> updateVersionInfo();

    //完成任务
    @FormUrlEncoded
    @POST(HttpConstant.ACCOMPLISH_TASK_URL)
    Observable<JsonObject> taskCompleteSubmit(@Header("Garmetro-Secinfo") String secInfo, @Field("act") String result, @Field("taskid") String result1);

    //获取用户信息
    @FormUrlEncoded
    @POST(HttpConstant.GET_USER_INFO)
    Observable<UserInfoBean> doOnAutoLogin(@Header("Garmetro-Secinfo") String secInfo, @Field("username") String result, @Field("usernamekey") String result1);
}
