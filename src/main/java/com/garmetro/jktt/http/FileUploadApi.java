/*
 * Sends files and feedback through ApiService. uploadFile wraps the file as a multipart part named
 * file, using the file's own name as filename. It sends sqh both as a text/plain part and as the
 * only signed value, then enqueues the Call so the Retrofit callback runs asynchronously.
 * submitFeedback sends its five fields as form fields through the inherited request helper.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.community.bean.SubmitResultBean;
import com.garmetro.mylibrary.network.Callback2;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;


/**
 * Description: 文件上传
 */

public class FileUploadApi extends RequestSigner {

    /**
     * The file is read from disk when the request body is written, and the signature covers only
     * sqh, not the file's contents.
     */
    public static void uploadFile(String sqh, File file, Callback<JsonObject> callback) {
        //创建RequestBody，其中file为上传的文件，"multipart/form-data"为请求类型
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        //Data params
        String[] data = {sqh};

        ApiService service = getService();
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        Call<JsonObject> call = service.uploadAvatar(
                AccountApi.buildSignHeader(data),
                RequestBody.create(MediaType.parse("text/plain"), sqh), part);
        // enqueue returns at once; callback later receives either the response or the failure.
        call.enqueue(callback);
    }

    public static void submitFeedback(String contact, String content, String type, String imgs, String extra,
                                      final Callback2<SubmitResultBean> callback) {
        ApiService service = getService();
        request(service.submitFeedback(contact, content, type, imgs, extra), callback);
    }
}
