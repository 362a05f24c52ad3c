/*
 * Maps a Throwable to the text shown to the user: each RetrofitException kind gets a fixed text,
 * the exception message, or the server bean's msg, and anything else falls back to getMessage().
 */
package com.quaranix.valvivel.base.error;

import com.quaranix.valvivel.utils.DebugUtils;
import com.valvivel.encryptnet.net.data.ResponseBean;
import com.valvivel.encryptnet.net.data.exception.RetrofitException;

/**
 * 处理错误信息
 *
 */

public class ErrorMessages {

    /**
     * @param throwable Throwable
     */
    public static String getErrorMessage(Throwable throwable) {

        if (throwable instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) throwable;
            switch (error.getKind()) {
                case HTTP:
                    return "http错误，请稍后再试";
                case NETWORK:
                    return throwable.getMessage();

                case DATA_PARSE:
                    return throwable.getMessage();
                case SERVER:
                    // Reads getServerError, not the matched bean that BaseSubscriber uses; a null
                    // bean gives a fixed fallback text.
                    ResponseBean serverError = error.getServerError();
                    return serverError != null ? serverError.getMsg() : "服务器未知错误";
                case UNEXPECTED:
                    // UNEXPECTED errors hide their raw message outside debug builds.
                    if (!DebugUtils.isDebug()) {
                        return "未知错误";
                    } else {
                        return throwable.getMessage();
                    }
            }
        }
        // Non-Retrofit errors return their message, which may be null.
        return throwable.getMessage();
    }
}
