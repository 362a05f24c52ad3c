/*
 * Reads every Retrofit response body as a ResponseBean envelope, decrypting it first when the raw
 * response taken from RequestConfig carries a release tag, then checks the status and re-parses
 * the envelope's result into the caller's type. convert drives parseResponse, which picks
 * decryptBody or parseBody; both end in unwrapResult. Any failure other than a RetrofitException
 * is wrapped as a data-parse RetrofitException, and the body is closed in every case.
 */
package com.valvivel.encryptnet.net.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.valvivel.encryptnet.net.JsonUtils;
import com.valvivel.encryptnet.net.crypto.PayloadSealer;
import com.valvivel.encryptnet.net.data.ResponseBean;
import com.valvivel.encryptnet.net.data.exception.RetrofitException;
import com.valvivel.encryptnet.net.interceptor.RequestConfig;

import java.io.IOException;
import java.security.InvalidParameterException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;
  /**
   * Envelope adapter, fetched once per converter and used whatever the target type.
   */
  private final TypeAdapter<ResponseBean> resultAdapter;

  JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
    this.resultAdapter = gson.getAdapter(ResponseBean.class);
  }

  @Override
  public T convert(ResponseBody response) throws IOException {
    try {
      return parseResponse(response);
    } catch (Exception e) {
      if (e instanceof RetrofitException) {
        throw e;
      }
      throw RetrofitException.ofDataParse(e);
    } finally {
      response.close();
    }
  }

  /**
   * The request tag has the form "EncryptHttp|buildType|key|api"; release builds get an encrypted body.
   */
  public T parseResponse(ResponseBody response) throws IOException {
    // RequestConfig keeps the raw response, and so its request tag; responses of requests that
    // did not pass it are parsed as plain JSON.
    okhttp3.Response raw = RequestConfig.takeRawResponse();
    if (raw != null) {
      String debugTokenLink = raw.header("X-Debug-Token-Link");
      Request request = raw.request();
      if (request.tag() != null) {
        String requestTag = request.tag().toString();
        if (requestTag.startsWith("EncryptHttp")) {
          // Example: "EncryptHttp|release|abc|user.list" splits into four parts, giving release
          // mode, postContent abc and api user.list; a tag with fewer than four parts throws below
          // and is reported as a data-parse error.
          String[] requestTags = requestTag.split("\\|");
          String targetService = requestTags[1];
          String postContent = requestTags[2];
          String requestApi = requestTags[3];
          if (targetService.equals("debug")) {
            return parseBody(response, requestApi);
          } else if (targetService.equals("release")) {
            return decryptBody(response, postContent, requestApi);
          } else {
            return parseBody(response, requestApi);
          }
        } else {
          return parseBody(response, null);
        }
      } else {
        return parseBody(response, null);
      }
    }
    return parseBody(response, null);
  }

  private T decryptBody(ResponseBody responseBody, String postContent, String requestApi) throws IOException {
    String decryptedText;
    // An empty postContent and any failure of PayloadSealer.open both leave this block as the 100
    // RuntimeException.
    try {
      if (!TextUtils.isEmpty(postContent)) {
        decryptedText = PayloadSealer.open(responseBody.string(), postContent);
      } else {
        throw new InvalidParameterException("处理安全错误101");
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("处理安全错误100");
    }
    if (decryptedText != null) {
      if (JsonUtils.isDebugEnabled()) {
        Timber.tag("EncryptHttp").d("<-- %s\n%s", requestApi, JsonUtils.prettyPrintJson(decryptedText));
      }
    } else {
      throw new RuntimeException("处理安全错误102");
    }
    return unwrapResult(resultAdapter.fromJson(decryptedText));
  }

  private T parseBody(ResponseBody responseBody, String requestApi) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
    ResponseBean responseResult = resultAdapter.read(jsonReader);
    if (JsonUtils.isDebugEnabled()) {
      Timber.tag("EncryptHttp").d("<-- %s\n%s", requestApi, JsonUtils.toJson(responseResult));
    }
    return unwrapResult(responseResult);
  }

  private T unwrapResult(ResponseBean responseResult) throws IOException {
    if (responseResult.getStatus() != 0) {
      throw RetrofitException.ofServer(responseResult);
    }
    // An empty-string result counts as absent, like null.
    if ((responseResult.getResult() != null) && !"".equals(responseResult.getResult())) {
      // The result is serialized back to JSON and read with the target adapter, so a nested object
      // reaches the caller as T.
      return adapter.fromJson(gson.toJson(responseResult.getResult()));
    }
    // With no result the converter yields Gson's reading of true, so T must accept a JSON boolean:
    // for T = Boolean the call returns true, and for other types the adapter's error becomes a
    // data-parse exception.
    return adapter.fromJson(gson.toJson(Boolean.TRUE));
  }
}
