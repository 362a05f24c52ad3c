package com.telrazo.bookshelf.model.api;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * Reads the release description (JSON) that UpdateChecker compares with the installed version.
 */
public interface GithubService {

    @GET
    Observable<Response<String>> get(@Url String url, @HeaderMap Map<String, String> headers);
}
