package com.valvivel.encryptnet.net.data.exception;

import com.valvivel.encryptnet.net.data.NetConfig;
import com.valvivel.encryptnet.net.data.ResponseBean;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * The one error type of calls to the app server, sorted by {@link Kind}: an HTTP status other than
 * 2xx, a network failure, an answer that could not be read, an answer whose status is not 0, or
 * anything else.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        /** The server answered with an HTTP status other than 2xx. */
        HTTP,
        /** The request did not reach the server or the answer did not come back. */
        NETWORK,
        /** The answer could not be opened or parsed. */
        DATA_PARSE,
        /** The answer's envelope carried a non-zero status. */
        SERVER,
        /** Any other failure. */
        UNEXPECTED
    }

    private final Kind kind;
    private final ResponseBean<?> serverError;

    private RetrofitException(String message, Throwable cause, Kind kind, ResponseBean<?> serverError) {
        super(message, cause);
        this.kind = kind;
        this.serverError = serverError;
    }

    public static RetrofitException ofServer(ResponseBean<?> responseBean) {
        return new RetrofitException(responseBean.getMsg(), null, Kind.SERVER, responseBean);
    }

    public static RetrofitException ofDataParse(Exception exception) {
        return new RetrofitException(exception.getMessage(), exception, Kind.DATA_PARSE, null);
    }

    public static RetrofitException ofHttp(HttpException exception) {
        return new RetrofitException(exception.getMessage(), exception, Kind.HTTP, null);
    }

    public static RetrofitException ofNetwork(IOException exception) {
        return new RetrofitException(exception.getMessage(), exception, Kind.NETWORK, null);
    }

    public static RetrofitException ofUnexpected(Throwable throwable) {
        return new RetrofitException(throwable.getMessage(), throwable, Kind.UNEXPECTED, null);
    }

    /**
     * Sorts any failure of a call: a RetrofitException is kept as it is.
     */
    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            return ofHttp((HttpException) throwable);
        }
        if (throwable instanceof IOException) {
            return ofNetwork((IOException) throwable);
        }
        return ofUnexpected(throwable);
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The envelope of a SERVER error, null for the other kinds.
     */
    public ResponseBean<?> getServerError() {
        return serverError;
    }

    /**
     * The envelope of a SERVER error whose status is one of NetConfig.ERROR_CODE (handled app-wide),
     * null otherwise; other server errors are only shown by their msg.
     */
    public ResponseBean<?> getMatchedServerError() {
        if (serverError != null && NetConfig.ERROR_CODE.fromCode(serverError.getStatus()) != null) {
            return serverError;
        }
        return null;
    }
}
