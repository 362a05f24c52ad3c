package com.valvivel.encryptnet.net;

import com.quaranix.valvivel.utils.GsonFactory;
import com.valvivel.encryptnet.net.converter.EncryptConverterFactory;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.valvivel.encryptnet.net.data.exception.RetrofitException;
import com.valvivel.encryptnet.net.dns.DnsFinder;
import com.valvivel.encryptnet.net.interceptor.RequestConfig;
import com.valvivel.encryptnet.net.ssl.SslConfig;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit of the app server: every call is a sealed JSON POST (RequestConfig), its
 * answer is opened and unwrapped by EncryptConverterFactory, and its failures reach subscribers
 * as RetrofitException.
 */
public class RetrofitProvider {
    private static volatile Retrofit retrofit;

    public static Retrofit getRetrofit() {
        Retrofit current = retrofit;
        if (current == null) {
            synchronized (RetrofitProvider.class) {
                current = retrofit;
                if (current == null) {
                    current = createRetrofit();
                    retrofit = current;
                }
            }
        }
        return current;
    }

    private static Retrofit createRetrofit() {
        DnsFinder finder = DnsFinder.getInstance();
        String baseUrl = finder.getResult().getBaseUrl();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .hostnameVerifier(getHostnameVerifier())
                .addInterceptor(createDnsInterceptor(finder))
                .addInterceptor(new RequestConfig(NetConfig.getRequestParams()))
                .dns(createDns(finder));
        if (baseUrl.startsWith("https:")) {
            applySsl(builder);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addCallAdapterFactory(new ErrorMappingCallAdapterFactory(RxJava2CallAdapterFactory.create()))
                .addConverterFactory(EncryptConverterFactory.create(GsonFactory.createGson()))
                .build();
    }

    /**
     * The client key and root CA of SslConfig live in a native library that is not part of this
     * build; when they cannot be had the platform's TLS setup is kept, without a client key.
     */
    public static void applySsl(OkHttpClient.Builder builder) {
        try {
            SslConfig.SslContextHolder holder = SslConfig.createSslConfig();
            builder.sslSocketFactory(holder.socketFactory, holder.trustManager);
        } catch (LinkageError | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }

    /**
     * Sends the calls made through Retrofit to the server address DnsFinder gives (the base URL
     * setting at the time of the call), so a changed setting takes effect without a new Retrofit.
     * Other requests pass unchanged.
     */
    public static Interceptor createDnsInterceptor(final DnsFinder finder) {
        return chain -> {
            Request request = chain.request();
            DnsFinder.Result result = finder.getResult();
            if (request.tag(Invocation.class) != null && result.isAvailable()) {
                HttpUrl target = result.getUrl();
                HttpUrl url = request.url();
                if (!url.scheme().equals(target.scheme()) || !url.host().equals(target.host())
                        || url.port() != target.port()) {
                    HttpUrl moved = url.newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    request = request.newBuilder().url(moved).build();
                }
            }
            return chain.proceed(request);
        };
    }

    /**
     * DnsFinder takes the server address from the base URL setting and keeps no looked-up
     * addresses, so host names (the server's, and any other) go to the system resolver; an
     * address literal such as 127.0.0.1 needs no lookup.
     */
    public static Dns createDns(final DnsFinder finder) {
        return Dns.SYSTEM;
    }

    /**
     * Wraps the Observable adapter so that every failure of a call arrives as a RetrofitException
     * of its kind.
     */
    private static final class ErrorMappingCallAdapterFactory extends CallAdapter.Factory {
        private final CallAdapter.Factory delegate;

        ErrorMappingCallAdapterFactory(CallAdapter.Factory delegate) {
            this.delegate = delegate;
        }

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            CallAdapter<?, ?> adapter = delegate.get(returnType, annotations, retrofit);
            if (adapter == null || getRawType(returnType) != Observable.class) {
                return adapter;
            }
            return new ErrorMappingCallAdapter<>(adapter);
        }
    }

    private static final class ErrorMappingCallAdapter<R> implements CallAdapter<R, Object> {
        private final CallAdapter<R, ?> adapter;

        ErrorMappingCallAdapter(CallAdapter<R, ?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public Type responseType() {
            return adapter.responseType();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object adapt(Call<R> call) {
            Observable<Object> observable = (Observable<Object>) adapter.adapt(call);
            return observable.onErrorResumeNext(
                    (Throwable throwable) -> Observable.error(RetrofitException.from(throwable)));
        }
    }
}
