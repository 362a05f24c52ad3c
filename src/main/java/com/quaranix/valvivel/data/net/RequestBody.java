/*
 * Envelope for every ApiService call, holding the api name that tells calls apart, the call's
 * parameters, and a pubdate stamp of the current date; ApiRequests builds each one through
 * getRequestBody.
 */
package com.quaranix.valvivel.data.net;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestBody {

    private String api;
    private Object param;
    private String pubdate;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public static RequestBody getRequestBody(String api,Object param) {
        RequestBody body = new RequestBody();
        body.setApi(api);
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it
        // yields the device's local date as eight digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        body.setPubdate(df.format(new Date()));
        body.setParam(param);
        return body;
    }
}
