package com.norveza.writer;

import backend.BackendServer;
import backend.WriterEndpoints;

import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.common.AppCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The writer tests' start: the start-up calls these jobs need, then the author server stand-in. */
final class WriterServer {

    private WriterServer() {
    }

    static BackendServer start() throws IOException {
        AppContext.init(RuntimeEnvironment.getApplication());
        CommonParams.setCallback(new AppCallback());
        BackendServer server = BackendServer.start(0);
        WriterEndpoints.register(server);
        return server;
    }
}
