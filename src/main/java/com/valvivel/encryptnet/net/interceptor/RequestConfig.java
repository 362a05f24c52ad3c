/*
 * Adds a per-call requestId and timestamp to the configured params and seals their JSON into the
 * Authorization header. It then seals the JSON POST body and replaces it, recording seal outputs
 * and the api name in the request tag. signRequest must run before encryptBody, which appends to
 * the tag signRequest set. Any request that is not a POST with a json content subtype fails with
 * IOException.
 */
package com.valvivel.encryptnet.net.interceptor;

import com.google.gson.Gson;
import com.valvivel.encryptnet.net.JsonUtils;
import com.valvivel.encryptnet.net.crypto.PayloadSealer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Signs every request in the Authorization header and encrypts JSON POST bodies.
 */
public class RequestConfig implements Interceptor {
    private final String authHeaderName = "Authorization";
    private final String headerPrefix = "header";
    private final String bodyPrefix = "body";

    /**
     * Shared base parameters; signRequest copies them for each call, so this map is only read
     * here.
     */
    private Map<String, Object> params;

    /**
     * Stock Retrofit hands response converters a body that cannot reach the raw response. OkHttp
     * runs a call's interceptors and Retrofit then converts its body on one thread, so the
     * response of the call is kept here for JsonResponseBodyConverter to take.
     */
    private static final ThreadLocal<Response> rawResponse = new ThreadLocal<>();

    public RequestConfig(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Clears any response left on this thread by an earlier call, so a call whose proceed
        // throws leaves nothing stale for the converter.
        rawResponse.remove();
        Request signedRequest = signRequest(chain.request());
        Request reqBody = encryptBody(signedRequest);
        Response response = chain.proceed(reqBody);
        rawResponse.set(response);
        return response;
    }

    /**
     * The response of the call last sent on this thread, or null; cleared by the call.
     */
    public static Response takeRawResponse() {
        Response response = rawResponse.get();
        rawResponse.remove();
        return response;
    }

    private Request signRequest(Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        // Copied so the per-call requestId and timestamp are not written into the shared params.
        Map<String, Object> configParams = new HashMap<>(params);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        configParams.put("requestId", requestId);
        // Seconds by integer division, e.g. 12,345 ms gives 12.
        configParams.put("timestamp", System.currentTimeMillis() / 1000);
        try {
            String jsonParams = new Gson().toJson(configParams);
            Pair<String, String> data = PayloadSealer.seal(jsonParams, "");
            String sign = data.getFirst();
            String postContent = data.getSecond();
            // If appBuildType is absent the tag reads "EncryptHttp|null|...", which the response
            // converter parses as plain JSON.
            builder.tag("EncryptHttp|" + configParams.get("appBuildType") + "|" + postContent);
            builder.header(authHeaderName, sign);
            return build(builder);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("make header fail-->" + e.getMessage());
        }
    }

    /**
     * Public and non-final, so a subclass can change how the signed request is built.
     */
    public Request build(Request.Builder builder){
        return builder.build();
    }

    private Request encryptBody(Request origin) throws IOException {
        // Matches any method name containing post, compared in lower case.
        if (origin.method().toLowerCase().contains("post") && origin.body() != null) {
            RequestBody originalBody = origin.body();
            String contentType = originalBody.contentType() != null ? originalBody.contentType().subtype() : null;
            if (contentType != null && isJsonContentType(contentType)) {
                // modify body
                String requestBody = bodyToString(originalBody);
                String requestApi = null;
                try {
                    // A body that is not a JSON object or has no api string leaves requestApi
                    // null, and the tag then ends in "|null".
                    requestApi = new JSONObject(requestBody).getString("api");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (JsonUtils.isDebugEnabled()) {
                    Timber.tag("EncryptHttp").d("--> %s\n%s", requestApi, JsonUtils.prettyPrintJson(requestBody));
                }
                Pair<String, String> data = PayloadSealer.seal(requestBody, "");
                String sign = data.getFirst();
                String postContent = data.getSecond();
                // The wire body becomes the first seal output, keeping the original content type.
                RequestBody newBody = RequestBody.create(originalBody.contentType(), sign);
                Request.Builder newRequest = origin.newBuilder();
                // Appended straight after the tag from signRequest, so both seal outputs run
                // together in the third tag part and the api forms the fourth part the converter
                // reads.
                newRequest.tag(origin.tag() + postContent + "|" + requestApi);
                return newRequest.post(newBody).build();
            } else {
                throw new IOException("make body fail");
            }
        } else {
            throw new IOException("make body fail");
        }
    }

    private String bodyToString(RequestBody body){
        try {
            Buffer buffer = new Buffer();
            if(body != null){
                body.writeTo(buffer);
            }else {
                return "";
            }
            // Read as UTF-8; on a write failure the fixed fallback text is returned and sealed in
            // place of the body.
            return buffer.readUtf8();
        } catch (IOException e) {
            return "did not work";
        }
    }

    private boolean isJsonContentType(String contentType) {
        // Checked on the subtype, so json and vnd.api+json both pass.
        return contentType.contains("json");
    }

}
