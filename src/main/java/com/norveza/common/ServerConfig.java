package com.norveza.common;

/**
 * Paths of the writer's contribution and the author binding on the back end.
 */
public class ServerConfig {

    public static String getServerHost() {
        return "/api/contribute/book/submit";
    }

    public static String getUrlPath() {
        return "/api/account/author/bind";
    }
}
