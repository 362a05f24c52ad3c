/*
 * The service owns at most one Server: onStartCommand builds and starts it the first time and
 * keeps it in server, and onDestroy stops it. The "stop" action ends the service, and with it the
 * server. Each request goes to serve, which picks a handler by method and path. serve wraps the
 * handler's result with success, or an error with failure, so every reply has the same JSON shape,
 * including a 404 for unknown paths and a 500 for any exception.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import logging.core.Logger;

/**
 * The local web service, a developer tool: an HTTP server on the device's loopback address (port
 * from the setting "webPort", 1122 by default) that answers with JSON
 * {"isSuccess": true, "data": ...} or {"isSuccess": false, "errorMsg": ...}:
 * <ul>
 * <li>GET /getBookshelf: the books on the shelf;</li>
 * <li>GET /getChapterList?url=NOTE_URL: the stored chapters of a book;</li>
 * <li>GET /getSources: every book source;</li>
 * <li>POST /saveSources: stores the sources of the body (one source object or an array) and gives
 * them back.</li>
 * </ul>
 * Starting it again while it runs does nothing; the action "stop" stops it.
 */
public class WebService extends Service {
    public static final String ACTION_STOP = "stop";
    /**
     * Binding to the loopback address makes the server reachable only from the device itself.
     */
    public static final String HOST = "127.0.0.1";
    private static final String PREF_PORT = "webPort";
    private static final int DEFAULT_PORT = 1122;

    private Server server;

    public static void start(Context context) {
        context.startService(new Intent(context, WebService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (server == null) {
            // The port is read only when a server is created, so a changed setting takes effect
            // after the service is stopped and started again.
            int port = MApplication.getConfigPreferences().getInt(PREF_PORT, DEFAULT_PORT);
            Server s = new Server(port);
            try {
                // The second argument makes NanoHTTPD's threads daemons, so they don't keep the
                // process alive.
                s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                // Kept only after a successful start. A failed start leaves it null, and the
                // service stops itself.
                server = s;
                Logger.tag("WebService").log("serving on http://%s:%d/", HOST, port);
            } catch (IOException e) {
                Logger.tag("WebService").log("can't start on port %d: %s", port, e);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            // Cleared so that a later start builds a fresh server.
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static class Server extends NanoHTTPD {
        private final Gson gson = new Gson();

        Server(int port) {
            super(HOST, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                String uri = session.getUri();
                if (Method.GET.equals(session.getMethod())) {
                    switch (uri) {
                        case "/getBookshelf":
                            return success(SearchBookConverter.getShelfBooks());
                        case "/getChapterList":
                            // When the url parameter is repeated, only the first value is used.
                            List<String> url = session.getParameters().get("url");
                            if (url == null || url.isEmpty()) {
                                return failure(Response.Status.BAD_REQUEST, "参数url不能为空");
                            }
                            return success(SearchBookConverter.getChapterList(url.get(0)));
                        case "/getSources":
                            return success(BookSourceManager.getAllBookSource());
                        default:
                            // Unknown GET paths fall through to the 404 below.
                            break;
                    }
                } else if (Method.POST.equals(session.getMethod()) && "/saveSources".equals(uri)) {
                    String body = readBody(session);
                    if (body == null || body.trim().isEmpty()) {
                        return failure(Response.Status.BAD_REQUEST, "内容不能为空");
                    }
                    // This runs on the server's request thread, which waits for the import to
                    // finish before answering.
                    return success(BookSourceManager.importSource(body).blockingFirst());
                }
                return failure(Response.Status.NOT_FOUND, "Not found: " + uri);
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" instead of failing.
                return failure(Response.Status.INTERNAL_ERROR, String.valueOf(e.getMessage()));
            }
        }

        /**
         * The request body as UTF-8 (NanoHTTPD's own parsing takes a body without a charset as
         * ASCII).
         */
        private static String readBody(IHTTPSession session) throws IOException {
            String length = session.getHeaders().get("content-length");
            // A missing Content-Length gives an empty body, which serve answers with 400. A length
            // of 120 reads exactly 120 bytes, and readFully throws if the stream ends sooner.
            byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            new DataInputStream(session.getInputStream()).readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private Response success(Object data) {
            JsonObject json = new JsonObject();
            json.addProperty("isSuccess", true);
            // gson serializes whatever the handler returned into the data field.
            json.add("data", gson.toJsonTree(data));
            return json(Response.Status.OK, json);
        }

        private Response failure(Response.Status status, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("isSuccess", false);
            json.addProperty("errorMsg", message);
            return json(status, json);
        }

        private Response json(Response.Status status, JsonObject json) {
            // The whole JSON text is sent at once, with its length known in advance.
            return newFixedLengthResponse(status, "application/json; charset=utf-8", json.toString());
        }
    }
}
