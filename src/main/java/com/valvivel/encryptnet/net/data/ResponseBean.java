package com.valvivel.encryptnet.net.data;

/**
 * Envelope of every answer from the app server: {@code {status, msg, result}}. A status of 0 means
 * success and result then holds the payload; any other status is an error described by msg (see
 * NetConfig.ERROR_CODE for the statuses the app handles globally).
 */
public class ResponseBean<T> {
    private int status;
    private String msg;
    private T result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseBean{status=" + status + ", msg='" + msg + "', result=" + result + '}';
    }
}
