/*
 * The data model Gson fills from a navigation answer: the IM TCP servers, the HTTP endpoints and
 * the nested navigation meta with its log and error-report URL lists. The class has no setters or
 * constructors, so Gson sets its fields by reflection. Any field left null means that part was
 * missing from the JSON.
 */
package com.dradario.network.entity;

import java.util.List;

/**
 * The server list navigation gives for an app: the IM TCP servers, the HTTP endpoints and the
 * navigation meta (where logs and error reports go). Read from the navigation JSON.
 */
public class IMServerListEntity {
    /**
     * May be null or empty after parsing; IMServerListManager rejects both before caching.
     */
    private List<IMServerEndpoint> imServers;
    private List<IMServerEndpoint> httpEndpoints;
    private NavigationMeta navigationMeta;

    public List<IMServerEndpoint> getImServers() {
        return imServers;
    }

    public List<IMServerEndpoint> getHttpEndpoints() {
        return httpEndpoints;
    }

    public NavigationMeta getNavigationMeta() {
        return navigationMeta;
    }

    @Override
    public String toString() {
        // navigationMeta is left out, so logs show only the two address lists.
        return "IMServerList{imServers=" + imServers + ", httpEndpoints=" + httpEndpoints + "}";
    }

    public static class NavigationMeta {
        private NavigationConfig config;

        public NavigationConfig getConfig() {
            return config;
        }
    }

    public static class NavigationConfig {
        private List<String> loganUrls;
        private List<String> sentryUrls;

        public List<String> getLoganUrls() {
            return loganUrls;
        }

        public List<String> getSentryUrls() {
            return sentryUrls;
        }
    }

    public static class IMServerEndpoint {
        private String ip;
        private int port;
        /**
         * Stays false when the JSON has no active field, so such an endpoint prints as inactive.
         */
        private boolean active;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public String toString() {
            return ip + ":" + port + (active ? "" : " (inactive)");
        }
    }
}
