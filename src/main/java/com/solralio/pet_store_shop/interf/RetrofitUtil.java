/*
 * Requests are built on one shared Retrofit whose answers are posted to the main looper, so
 * callbacks may touch views. publicMapParam turns any parameter map into string form fields and
 * adds the method name; handlerResult then reads the reply and calls exactly one of the callback's
 * two methods.
 */
package com.solralio.pet_store_shop.interf;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solralio.pet_store_shop.util.SingleGson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the API server, answering on the main thread. Replies are {"code":"0","msg":…,"data":…}; any other code is
 * an error.
 */
public class RetrofitUtil {
    public static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constant.Companion.getBASE_URL())
            .addConverterFactory(GsonConverterFactory.create(SingleGson.getGson()))
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static Map<String, String> publicMapParam(Map<String, ? extends Object> map, String method) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
            // Null values become empty strings and others their String.valueOf, e.g. 3 becomes "3"
            // and null becomes "", so every key is sent.
            params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        // Put last, so a key named method in the input map is overwritten.
        params.put("method", method);
        return params;
    }

    public static Map<String, String> publicMapParam(Map<String, ? extends Object> map, String method, String clientType) {
        Map<String, String> params = publicMapParam(map, method);
        params.put("client_type", clientType);
        return params;
    }

    /** Hands data to success: a string as it is, anything else as its JSON. */
    public static void handlerResult(Response<?> response, RequestCallBack callBack) {
        // HTTP failures and empty bodies report the HTTP status and reason, e.g. code "500".
        if (!response.isSuccessful() || response.body() == null) {
            callBack.error(String.valueOf(response.code()), response.message());
            return;
        }
        // The body arrives as a generic Gson-parsed object and is turned back into a JSON tree so
        // its fields can be read; a body that is not a JSON object throws here.
        JsonObject body = SingleGson.getGson().toJsonTree(response.body()).getAsJsonObject();
        // A missing code becomes an empty string, which fails the "0" check below and goes to
        // error.
        String code = body.has("code") ? body.get("code").getAsString() : "";
        String msg = body.has("msg") && !body.get("msg").isJsonNull() ? body.get("msg").getAsString() : "";
        if (!"0".equals(code)) {
            callBack.error(code, msg);
            return;
        }
        JsonElement data = body.get("data");
        // Missing or null data gives an empty string, a string value is passed without quotes, and
        // objects and arrays are serialised again, e.g. a list reaches success as its JSON text.
        if (data == null || data.isJsonNull()) {
            callBack.success("");
        } else if (data.isJsonPrimitive()) {
            callBack.success(data.getAsString());
        } else {
            callBack.success(SingleGson.getGson().toJson(data));
        }
    }

    /** The upload answers a list of {id, imgurl}, read the same way. */
    public static void handlerImageResult(Response<?> response, RequestCallBack callBack) {
        handlerResult(response, callBack);
    }
}
