/*
 * Fetches and caches, per app id, the list of IM and HTTP servers that navigation nodes return.
 * getOrFreshIMServerList returns the cached list unless asked to refresh. Otherwise it asks each
 * node in turn, caches the first non-empty answer and records every failure in the caller's
 * ConnectErrorEntity. The cache is shared by all threads through a ConcurrentHashMap, and
 * ConnectConfigUpdater reads its keys through getCachedAppIds.
 */
package com.dradario.network;

import com.blankj.utilcode.util.GsonUtils;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.NavigationNodeEntity;
import com.dradario.network.netty.CustomHttpResponse;
import com.dradario.network.netty.NettyHttpClient;
import com.dradario.network.quality.NetworkQualityDetectorImpl;
import com.dradario.network.race.base.RaceFailure;
import com.dradario.network.util.Utils;
import com.logan.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server list of each app, asked of the navigation nodes (GET /im/servers?appId=&amp;region=) and
 * kept per app; also holds the running network quality detector.
 */
public class IMServerListManager {
    private static final String TAG = "NetWork->IMServerListManager";
    private static final long TIMEOUT_MS = 5000;
    private static final IMServerListManager INSTANCE = new IMServerListManager();
    /**
     * A ConcurrentHashMap takes no null keys or values, which is why clearCacheForApp checks for
     * null first.
     */
    private final Map<String, IMServerListEntity> cache = new ConcurrentHashMap<>();
    /**
     * volatile, so a detector set on one thread is seen by getters on others without locking.
     */
    private volatile NetworkQualityDetectorImpl networkQualityDetector;

    public static IMServerListManager getInstance() {
        return INSTANCE;
    }

    /** The cached list unless forceFresh, else the first good answer of the nodes in order; null if none. */
    public IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> navNodes, String region,
                                                     boolean forceFresh, ConnectErrorEntity connectError) {
        IMServerListEntity cached = cache.get(appId);
        // When forceFresh is false and nothing is cached yet, control falls through to the network
        // fetch.
        if (!forceFresh && cached != null) {
            return cached;
        }
        // Nodes are tried in list order and the loop stops at the first success; with an empty
        // navNodes list, the method returns null at once.
        for (NavigationNodeEntity node : navNodes) {
            // URLEncoder encodes spaces as '+', so appId "my app" is sent as appId=my+app.
            String url = Utils.toHttpUrl(Utils.formatAddress(node.getHost() + ":" + node.getPort(), false))
                    + "/im/servers?appId=" + URLEncoder.encode(appId, StandardCharsets.UTF_8)
                    + "&region=" + URLEncoder.encode(region, StandardCharsets.UTF_8);
            try {
                CustomHttpResponse response = NettyHttpClient.get(url, TIMEOUT_MS);
                // A non-200 status is turned into an IOException, so it takes the same
                // log-and-record path as a network error, and the next node is tried.
                if (response.getStatusCode() != 200) {
                    throw new IOException("HTTP " + response.getStatusCode() + " " + response.getReason());
                }
                IMServerListEntity serverList = GsonUtils.fromJson(response.getBody(), IMServerListEntity.class);
                // An answer without IM servers counts as a failure, so an empty list is never
                // cached and the next node still gets a chance.
                if (serverList == null || serverList.getImServers() == null || serverList.getImServers().isEmpty()) {
                    throw new IOException("no IM server in " + response.getBody());
                }
                // The cache changes only on success; a forced refresh that fails on every node
                // keeps the older entry.
                cache.put(appId, serverList);
                return serverList;
            } catch (Exception e) {
                Logger.error(TAG, "server list from " + node + " failed, e=" + e);
                // Each failure is recorded with the URL tried, so one call can add as many entries
                // as there are nodes.
                connectError.getOssFailure().add(new RaceFailure(url, e));
            }
        }
        return null;
    }

    /** The apps whose server list is cached. */
    public List<String> getCachedAppIds() {
        // A copy of the keys at this moment, so callers can iterate over it while other threads
        // change the cache.
        return new ArrayList<>(cache.keySet());
    }

    public void clearAllCache() {
        cache.clear();
    }

    public void clearCacheForApp(String appId) {
        // Guards against ConcurrentHashMap.remove(null), which would throw NullPointerException.
        if (appId != null) {
            cache.remove(appId);
        }
    }

    public NetworkQualityDetectorImpl getNetworkQualityDetector() {
        return networkQualityDetector;
    }

    public void setNetworkQualityDetector(NetworkQualityDetectorImpl networkQualityDetector) {
        this.networkQualityDetector = networkQualityDetector;
    }
}
