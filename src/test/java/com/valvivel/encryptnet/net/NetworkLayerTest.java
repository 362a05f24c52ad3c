/*
 * Sends requests through RepositoryManager's Retrofit service for the local Api interface against
 * an AppServer started per test. The server is scripted to fail "login" with NEED_LOGIN's code and
 * "wrong" with 1. The tests check the answer map, the call names the server recorded, and how
 * failures become RetrofitException kinds. They also check that only a matched code is posted on
 * RxBus under global_error_code, and that PayloadSealer text opens only with its key.
 */
package com.valvivel.encryptnet.net;

import android.app.Application;

import appserver.AppServer;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.data.net.RequestBody;
import com.telrazo.bookshelf.help.AppContext;
import com.valvivel.encryptnet.net.crypto.PayloadSealer;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.valvivel.encryptnet.net.data.ResponseBean;
import com.valvivel.encryptnet.net.data.exception.RetrofitException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import retrofit2.http.Body;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's network layer against the app-server stand-in: sealed requests out, {status, msg,
 * result} answers sealed back, server errors sorted into their kinds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {
    /**
     * Every api name goes to the same POST /v1/ endpoint; the name travels inside the request
     * body.
     */
    interface Api {
        @POST("/v1/")
        Observable<Map<String, Object>> call(@Body RequestBody body);
    }

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Both static context fields point at the Robolectric application before the server starts
        // or any request is built.
        AppContext.context = AppContext.appContext = RuntimeEnvironment.getApplication();
        server = new AppServer().start();
        // The server answers any "login" call with NEED_LOGIN's status code, and any "wrong" call
        // with status 1.
        server.fail("login", NetConfig.ERROR_CODE.NEED_LOGIN.code);
        server.fail("wrong", 1);
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    /**
     * Wraps the api name and parameter with RequestBody.getRequestBody; a null parameter is passed
     * as it is.
     */
    private Observable<Map<String, Object>> call(String api, Object param) {
        return RepositoryManager.INSTANCE.getService(Api.class).call(RequestBody.getRequestBody(api, param));
    }

    @Test
    public void sealedRequestGetsItsSealedAnswer() {
        Map<String, Object> result = call("start", Collections.singletonMap("deviceName", "书")).blockingFirst();
        assertEquals("搜索书名、作者", result.get("searchTips"));
        // Exactly one recorded name shows that the server received this single request and no
        // other.
        assertEquals(Collections.singletonList("start"), server.calls());
    }

    @Test
    public void serverStatusesBecomeServerErrors() {
        TestObserver<Map<String, Object>> login = call("login", null).test();
        login.awaitTerminalEvent();
        // The first error is the only one a failed single-answer call can emit.
        RetrofitException e = (RetrofitException) login.errors().get(0);
        assertEquals(RetrofitException.Kind.SERVER, e.getKind());
        assertEquals(NetConfig.ERROR_CODE.NEED_LOGIN.code, e.getMatchedServerError().getStatus());

        TestObserver<Map<String, Object>> wrong = call("wrong", null).test();
        wrong.awaitTerminalEvent();
        RetrofitException plain = (RetrofitException) wrong.errors().get(0);
        assertEquals(RetrofitException.Kind.SERVER, plain.getKind());
        // Status 1 matches no ERROR_CODE entry, so there is no matched error. The raw server error
        // still carries msg "error 1".
        assertNull(plain.getMatchedServerError());
        assertEquals("error 1", plain.getServerError().getMsg());
    }

    @Test
    public void noServerIsANetworkError() {
        // Stopped before the call, so the request cannot connect and is sorted as NETWORK rather
        // than SERVER.
        server.stop();
        TestObserver<Map<String, Object>> down = call("start", null).test();
        down.awaitTerminalEvent();
        assertEquals(RetrofitException.Kind.NETWORK, ((RetrofitException) down.errors().get(0)).getKind());
    }

    public static class Catcher {
        final List<ResponseBean> codes = new ArrayList<>();

        /**
         * TRAMPOLINE delivers on the posting thread instead of switching threads.
         */
        @Subscribe(thread = EventThread.TRAMPOLINE, tags = {@Tag("global_error_code")})
        public void onCode(ResponseBean bean) {
            codes.add(bean);
        }
    }

    @Test
    public void matchedErrorCodeIsPostedForTheGlobalHandler() {
        Catcher catcher = new Catcher();
        RxBus.get().register(catcher);
        try {
            call("login", null).subscribe(new BaseSubscriber<Map<String, Object>>() {
                @Override
                public void onNext(Map<String, Object> o) {
                }
            });
            call("wrong", null).subscribe(new BaseSubscriber<Map<String, Object>>() {
                @Override
                public void onNext(Map<String, Object> o) {
                }
            });
        } finally {
            // Unregistered in finally so the catcher does not stay subscribed on the global bus
            // for later tests.
            RxBus.get().unregister(catcher);
        }
        // Only login's NEED_LOGIN code is posted; the unmatched status 1 from "wrong" is not.
        assertEquals(1, catcher.codes.size());
        assertEquals(NetConfig.ERROR_CODE.NEED_LOGIN.code, catcher.codes.get(0).getStatus());
    }

    @Test
    public void sealedTextOpensOnlyWithItsKey() {
        // seal returns a pair, and its first element is the sealed text.
        String sealed = PayloadSealer.seal("{\"a\":1}", "k1k2").getFirst();
        assertEquals("{\"a\":1}", PayloadSealer.open(sealed, "k1k2"));
        boolean failed = false;
        try {
            String other = PayloadSealer.open(sealed, "other");
            // A wrong key counts as failing if it either throws or opens to text other than the
            // original.
            failed = !"{\"a\":1}".equals(other);
        } catch (RuntimeException e) {
            failed = true;
        }
        assertTrue(failed);
    }
}
