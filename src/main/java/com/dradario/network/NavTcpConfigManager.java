package com.dradario.network;

import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.NavigationNodeEntity;
import com.dradario.network.netty.CustomHttpResponse;
import com.dradario.network.netty.NettyHttpClient;
import com.dradario.network.race.base.RaceFailure;
import com.dradario.network.util.ServerConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.logan.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the navigation nodes. The DNS types ask a DNS-over-HTTPS resolver of their provider
 * ("dns_&lt;provider&gt;_&lt;record&gt;": ali, tenc or cf; "4a" the A record, whose node listens on the port
 * of the server setting, "txt" the TXT record "host:port"); the resolvers are reached at
 * &lt;api.url&gt;/dns/&lt;provider&gt;. "default" is the navigation address of the server setting itself.
 */
public class NavTcpConfigManager {
    private static final String TAG = "NetWork->NavTcpConfigManager";
    /** The name whose records give the navigation nodes. */
    private static final String NAV_DOMAIN = "nav.melvavel.im";
    private static final long TIMEOUT_MS = 3000;
    private static final NavTcpConfigManager INSTANCE = new NavTcpConfigManager();

    public static NavTcpConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The nodes of a DNS type; empty when the lookup fails, which is added to connectError and to
     * dnsErrorList (a list the concurrent DNS types share).
     */
    public List<NavigationNodeEntity> getNavigationNodes(String dnsType, String region, ConnectErrorEntity connectError,
                                                         List<String> dnsErrorList) {
        // The API URL needs an explicit port. Without one, URI.getPort gives -1, and that -1
        // becomes the node's port.
        URI api = URI.create(ServerConfig.apiUrl());
        List<NavigationNodeEntity> nodes = new ArrayList<>();
        try {
            if ("default".equals(dnsType)) {
                nodes.add(new NavigationNodeEntity(api.getHost(), api.getPort()));
                return nodes;
            }
            // "dns_cf_txt" splits into "dns", "cf" and "txt". A type with fewer than three parts
            // throws, and is recorded below like a failed lookup. Any third part other than "txt"
            // asks for the A record.
            String[] parts = dnsType.split("_");
            boolean txt = "txt".equals(parts[2]);
            // resolve keeps the API's scheme, host and port and replaces only the path, e.g.
            // "/dns/cf".
            String url = api.resolve("/dns/" + parts[1]) + "?name=" + NAV_DOMAIN + "&type=" + (txt ? "TXT" : "A");
            CustomHttpResponse response = NettyHttpClient.get(url, TIMEOUT_MS);
            if (response.getStatusCode() != 200) {
                throw new IOException("HTTP " + response.getStatusCode() + " " + response.getReason());
            }
            JsonObject answer = JsonParser.parseString(response.getBody()).getAsJsonObject();
            // A Status other than 0 (NOERROR), or no Answer at all, counts as a failure.
            if (answer.get("Status").getAsInt() != 0 || !answer.has("Answer")) {
                throw new IOException("no answer for " + NAV_DOMAIN + ": " + answer);
            }
            for (JsonElement element : answer.getAsJsonArray("Answer")) {
                JsonObject record = element.getAsJsonObject();
                String data = record.get("data").getAsString();
                // DNS record types 16 (TXT) and 1 (A). Answers of other types are skipped.
                if (txt && record.get("type").getAsInt() == 16) {
                    data = data.replace("\"", "");
                    int colon = data.lastIndexOf(':');
                    nodes.add(new NavigationNodeEntity(data.substring(0, colon), Integer.parseInt(data.substring(colon + 1))));
                } else if (!txt && record.get("type").getAsInt() == 1) {
                    nodes.add(new NavigationNodeEntity(data, api.getPort()));
                }
            }
            // Records that were all of the wrong type also count as a failed lookup.
            if (nodes.isEmpty()) {
                throw new IOException("no " + (txt ? "TXT" : "A") + " record for " + NAV_DOMAIN);
            }
            Logger.debug(TAG, dnsType + " nodes " + nodes + ", region=" + region);
        } catch (Exception e) {
            Logger.error(TAG, dnsType + " failed, e=" + e);
            connectError.getOssFailure().add(new RaceFailure(dnsType, e));
            // Locked because the DNS types running at the same time add to this one list.
            synchronized (dnsErrorList) {
                dnsErrorList.add(dnsType + ": " + e);
            }
        }
        // Nodes parsed before a failing record stay in the result, even though the failure is also
        // recorded.
        return nodes;
    }

    /** The built-in address of every region: the navigation address of the server setting. */
    public List<String> getFallbackEndpoints(String region) {
        // The region does not affect the result; every region gets the same single address.
        URI api = URI.create(ServerConfig.apiUrl());
        return Collections.singletonList(api.getHost() + ":" + api.getPort());
    }
}
