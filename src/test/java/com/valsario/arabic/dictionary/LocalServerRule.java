package com.valsario.arabic.dictionary;

import localserver.LocalServer;

import org.junit.rules.ExternalResource;

/** Test helper: a fresh local server (stubs/server) for each test. */
public class LocalServerRule extends ExternalResource {
    public LocalServer server;

    @Override
    protected void before() throws Throwable {
        server = new LocalServer().start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
