package support;

import java.io.IOException;

import backend.BackendServer;

/**
 * The one backend stand-in of this JVM: started on first use, its URL handed to the app through
 * the endpoint settings' system properties, stopped when the JVM ends.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("newstab.endpoint", server.getUrl());
            System.setProperty("newstab.feedback_endpoint", server.getUrl());
            final BackendServer started = server;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    started.stop();
                }
            });
        }
        return server;
    }
}
