package com.dradario.network.entity;

/**
 * The TCP race result: the IM server that won, as "host:port" (an IPv6 host in brackets).
 */
public class RaceTcpResultEntity {
    private final String url;

    /**
     * RaceWithTcp passes an address that has already gone through Utils.formatAddress.
     */
    public RaceTcpResultEntity(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
