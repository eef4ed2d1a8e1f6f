package com.norveza.writer;

import static com.norveza.start.Screens.startUp;

import backend.BackendServer;
import backend.WriterEndpoints;

import java.io.IOException;

/** The writer tests' start: the start-up calls these jobs need, then the author server stand-in. */
final class WriterServer {

    private WriterServer() {
    }

    static BackendServer start() throws IOException {
        startUp();
        BackendServer server = BackendServer.start(0);
        WriterEndpoints.register(server);
        return server;
    }
}
