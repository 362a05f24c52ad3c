package com.valvivel.encryptnet.net;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.data.net.RequestBody;
import com.sun.net.httpserver.HttpServer;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
 * The app's network layer against a loopback server that speaks the protocol: sealed requests out,
 * {status, msg, result} answers sealed back, server errors sorted into their kinds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {
    interface Api {
        @POST("/v1/")
        Observable<Map<String, Object>> call(@Body RequestBody body);
    }

    private HttpServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        AppContext.context = AppContext.appContext = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(PayloadSealer.open(body, "")).getAsJsonObject();
            JsonObject params = JsonParser.parseString(PayloadSealer.open(auth, "")).getAsJsonObject();
            String api = request.get("api").getAsString();
            seen.add(exchange.getRequestMethod() + " " + api + " " + params.get("appBuildType").getAsString());
            JsonObject answer = new JsonObject();
            if (api.equals("echo")) {
                answer.addProperty("status", 0);
                answer.add("result", request.get("param"));
            } else if (api.equals("login")) {
                answer.addProperty("status", NetConfig.ERROR_CODE.NEED_LOGIN.code);
                answer.addProperty("msg", "请登录");
            } else {
                answer.addProperty("status", 1);
                answer.addProperty("msg", "密码错误");
            }
            String sealed = PayloadSealer.seal(answer.toString(), PayloadSealer.keyOf(auth) + PayloadSealer.keyOf(body)).getFirst();
            byte[] bytes = sealed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        NetConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        NetConfig.setBaseUrl(null);
    }

    private Observable<Map<String, Object>> call(String api, Object param) {
        return RepositoryManager.INSTANCE.getService(Api.class).call(RequestBody.getRequestBody(api, param));
    }

    @Test
    public void sealedRequestGetsItsSealedAnswer() {
        Map<String, Object> result = call("echo", Collections.singletonMap("word", "书")).blockingFirst();
        assertEquals("书", result.get("word"));
        assertEquals("POST echo release", seen.get(0));
    }

    @Test
    public void serverStatusesBecomeServerErrors() {
        TestObserver<Map<String, Object>> login = call("login", null).test();
        login.awaitTerminalEvent();
        RetrofitException e = (RetrofitException) login.errors().get(0);
        assertEquals(RetrofitException.Kind.SERVER, e.getKind());
        assertEquals(NetConfig.ERROR_CODE.NEED_LOGIN.code, e.getMatchedServerError().getStatus());

        TestObserver<Map<String, Object>> wrong = call("wrong", null).test();
        wrong.awaitTerminalEvent();
        RetrofitException plain = (RetrofitException) wrong.errors().get(0);
        assertEquals(RetrofitException.Kind.SERVER, plain.getKind());
        assertNull(plain.getMatchedServerError());
        assertEquals("密码错误", plain.getServerError().getMsg());
    }

    @Test
    public void noServerIsANetworkError() {
        server.stop(0);
        TestObserver<Map<String, Object>> down = call("echo", null).test();
        down.awaitTerminalEvent();
        assertEquals(RetrofitException.Kind.NETWORK, ((RetrofitException) down.errors().get(0)).getKind());
    }

    public static class Catcher {
        final List<ResponseBean> codes = new ArrayList<>();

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
            RxBus.get().unregister(catcher);
        }
        assertEquals(1, catcher.codes.size());
        assertEquals(NetConfig.ERROR_CODE.NEED_LOGIN.code, catcher.codes.get(0).getStatus());
    }

    @Test
    public void sealedTextOpensOnlyWithItsKey() {
        String sealed = PayloadSealer.seal("{\"a\":1}", "k1k2").getFirst();
        assertEquals("{\"a\":1}", PayloadSealer.open(sealed, "k1k2"));
        boolean failed = false;
        try {
            String other = PayloadSealer.open(sealed, "other");
            failed = !"{\"a\":1}".equals(other);
        } catch (RuntimeException e) {
            failed = true;
        }
        assertTrue(failed);
    }
}
