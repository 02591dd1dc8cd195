package com.dradario.network.entity;

/**
 * A navigation node: the host and port that serve an app's server list.
 */
public class NavigationNodeEntity {
    private final String host;
    private final int port;

    public NavigationNodeEntity(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Plain host:port with no brackets, unlike Utils.formatAddress. An IPv6 host prints as
        // given.
        return host + ":" + port;
    }
}
