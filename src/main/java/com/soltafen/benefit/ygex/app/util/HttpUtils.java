/*
 * Synchronous HTTP helpers over OkHttp, with Gson turning objects into JSON and responses back
 * into objects. Each call builds a new OkHttpClient and blocks the calling thread until the
 * response is read. Every request ends in getString, so a non-2xx status or a missing body gives
 * null rather than an exception. The Object overloads serialize with Gson and then send the JSON
 * through the String overload.
 */
package com.soltafen.benefit.ygex.app.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    /**
     * Values meant for the contentType argument of the post overloads.
     */
    public static final String CONTNET_TYPE_JSON = "application/json; charset=utf-8";
    public static final String CONTNET_TYPE_TEXT = "text/plain; charset=utf-8";
    public static final String CONTNET_TYPE_XML = "text/xml; charset=utf-8";
    public static final String CONTNET_TYPE_URLENCODED = "application/x-www-form-urlencoded; chatset=utf-8";

    public static String get(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        // Only I/O failures throw; HTTP error statuses come back as null.
        return getString(response);
    }

    public static <T> T get(String url, Class<T> tClass) throws IOException {
        String text = get(url);
        Gson gson = new Gson();
        // For a null text Gson returns null, so an error status yields a null object.
        return gson.fromJson(text, tClass);
    }

    public static String post(String url, String contentType, Map<String, String> data) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The body is form-encoded from the map whatever contentType says; entries go in the map's
        // iteration order.
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : data.keySet()) {
            builder.add(key, data.get(key));
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", contentType)
                .post(body)
                .build();
        return getString(client.newCall(request).execute());
    }

    public static String post(String url, String contentType, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // MediaType.parse gives null for an unparseable type string, and the body is then sent
        // without a content type.
        RequestBody body = RequestBody.create(MediaType.parse(contentType), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return getString(client.newCall(request).execute());
    }

    /**
     * Overload choice matters: a String argument picks the String overload and is sent verbatim,
     * and a Map picks the form overload, so only other objects reach this JSON path.
     */
    public static String post(String url, String contentType, Object data) throws IOException {
        Gson gson = new Gson();
        return post(url, contentType, gson.toJson(data));
    }

    public static <T> T post(String url, String contentType, Object data, Class<T> tClass) throws IOException {
        Gson gson = new Gson();
        String text = post(url, contentType, gson.toJson(data));
        // Null means a non-2xx status or no body, and is passed on without parsing.
        if (null != text) {
            return gson.fromJson(text, tClass);
        } else {
            return null;
        }
    }

    /**
     * Reads the whole body as a string, which also closes it, for 2xx responses; other responses
     * are closed unread.
     */
    private static String getString(Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (null != body) {
                return body.string();
            } else {
                return null;
            }
        } else {
            response.close();
            return null;
        }
    }
}
