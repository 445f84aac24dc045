package com.zenletix.airquality;

import com.sun.net.httpserver.HttpServer;
import com.zenletix.airquality.stubs.ApiStubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

/** Starts the API stand-in once, on a free port, and points RetrofitClient's setting at it. */
final class ApiStub {
    private static HttpServer server;

    static synchronized void use() {
        try {
            if (server == null) server = ApiStubServer.start(0, Path.of(ApiStubServer.DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("airquality.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
