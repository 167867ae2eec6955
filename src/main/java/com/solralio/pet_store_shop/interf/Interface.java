/*
 * Retrofit endpoints: BASE posts form fields to the base URL itself, and UpImage posts multipart
 * parts to upload. Both return Object, so Gson yields a generic tree that
 * RetrofitUtil.handlerResult reads.
 */
package com.solralio.pet_store_shop.interf;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Interface {
    interface BASE {
        @FormUrlEncoded
        @POST("./")
        Call<Object> post(@FieldMap Map<String, String> params);
    }

    interface UpImage {
        @Multipart
        @POST("upload")
        Call<Object> post(@Part List<MultipartBody.Part> parts);
    }
}
