/*
 * Tests ConnectConfigManager against StandIn on loopback: navigation lookups per DNS type, the TCP
 * and HTTP races, the per-app cache, race result codes, backoff, region detection and network
 * quality reports. Each test clears the static instance before taking a manager, so no manager
 * state carries over; the cache is checked by reading its file as a properties file.
 */
package com.dradario.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.dradario.network.entity.ConnectConfigEntity;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.RaceTcpResultEntity;
import com.dradario.network.exception.ConnectException;
import com.dradario.network.netty.StandIn;
import com.dradario.network.util.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigManagerTest {
    private ConnectConfigManager manager;

    @Before
    public void setUp() {
        // The utility library needs the application before the manager reads system services or
        // storage.
        Utils.init(RuntimeEnvironment.getApplication());
        // Clearing the singleton makes getInstance build a new manager for each test.
        ConnectConfigManager.instance = null;
        manager = ConnectConfigManager.getInstance();
    }

    @Test
    public void connectConfigGoesThroughDnsNavigationServerListAndRacing() throws Exception {
        // StandIn binds the navigation HTTP port named by ServerConfig.apiUrl and a free TCP port;
        // closing it stops both.
        try (StandIn standIn = new StandIn()) {
            // The expected TCP race winner, as host:port.
            String tcp = StandIn.HOST + ":" + standIn.tcp.getLocalPort();
            List<String> dnsErrors = new ArrayList<>();
            for (String dnsType : new String[]{"dns_ali_4a", "dns_ali_txt", "dns_tenc_4a", "dns_cf_txt", "dns_cf_4a", "default"}) {
                assertEquals("[" + ServerConfig.apiUrl().substring(7) + "]",
                        String.valueOf(manager.getNavigationNodes(dnsType, "US", new ConnectErrorEntity(), dnsErrors)));
            }
            // The full path runs navigation, the server list and both races; the TCP race is won
            // by StandIn's port and the HTTP race by the api URL.
            ConnectConfigEntity config = manager.getConnectConfig("app1", false);
            assertEquals(tcp, config.getRacTcpResult().getUrl());
            assertEquals(ServerConfig.apiUrl(), config.getRacHttpResult().getUrl());

            // No DNS answers: the default navigation; the first key exchange fails and the retry wins.
            standIn.http.removeContext("/dns/");
            // With the /dns/ context removed the lookup returns null; dnsErrors gets exactly one
            // entry because the six earlier lookups all succeeded.
            assertNull(manager.getNavigationNodes("dns_cf_txt", "US", new ConnectErrorEntity(), dnsErrors));
            assertEquals("[dns_cf_txt: java.io.IOException: HTTP 404 Not Found]", dnsErrors.toString());
            // StandIn closes the next key-exchange connection unanswered, so the first TCP attempt
            // fails and the retry must win.
            standIn.unanswered.set(1);
            config = manager.freshConnectConfig("app2", "US", false);
            assertEquals(tcp, config.getRacTcpResult().getUrl());
            // The config is cached under "connect_config_v3" plus the app id, and its JSON keeps
            // the failed attempt under tcpFailure, tagged with the address.
            assertTrue(cache().getProperty("connect_config_v3app2").contains("\"tcpFailure\":[{\"tag\":\"" + tcp));

            // No IM server answers: the race and its refresh round fail.
            standIn.tcp.close();
            try {
                manager.getConnectConfig("app3", true);
                fail();
            } catch (ConnectException e) {
                // The failure surfaces as a ConnectException carrying error code "0020", and
                // nothing is cached for that app.
                assertEquals("0020", e.getConnectError().getErrorCodeBuilder().build());
                assertNull(cache().getProperty("connect_config_v3app3"));
            }
        }
    }

    @Test
    public void givenServerListSkipsInactiveHttpEndpointsAndIsRefreshedWhenNoneIsActive() throws Exception {
        try (StandIn standIn = new StandIn()) {
            int port = standIn.tcp.getLocalPort();
            ConnectConfigEntity config = manager.getConnectConfigWithServerList("app4",
                    servers(port, "[{\"ip\":\"h\",\"port\":1,\"active\":false},null,{\"ip\":\"::1\",\"port\":8080,\"active\":true}]"), false);
            assertEquals(StandIn.HOST + ":" + port, config.getRacTcpResult().getUrl());
            assertEquals("http://[::1]:8080", config.getRacHttpResult().getUrl());

            // With no HTTP endpoints in the list, the HTTP result is the api URL.
            config = manager.getConnectConfigWithServerList("app5", servers(port, "[]"), false);
            assertEquals(ServerConfig.apiUrl(), config.getRacHttpResult().getUrl());
        }
    }

    @Test
    public void raceResultSourceAndBackoffFollowTheirRules() {
        IMServerListEntity list = servers(1, "[]");
        // The api URL's host and port with an "x" in front.
        String fallback = "x" + ServerConfig.apiUrl().substring(7);
        // For that address the code depends on the region: "9" for US, "8" for CN.
        assertEquals("9", manager.resolveRaceResultCode(new RaceTcpResultEntity(fallback), list, "US", new ConnectErrorEntity()));
        assertEquals("8", manager.resolveRaceResultCode(new RaceTcpResultEntity(fallback), list, "CN", new ConnectErrorEntity()));
        ConnectErrorEntity error = new ConnectErrorEntity();
        // A plain address with a clean error entity gives "1".
        assertEquals("1", manager.resolveRaceResultCode(new RaceTcpResultEntity("h:1"), list, "US", error));
        error.getErrorCodeBuilder().withInitializationSubModule("61").withInitializationErrorType("20");
        // Once the error entity holds sub-module "61" and type "20", the same address gives "3".
        assertEquals("3", manager.resolveRaceResultCode(new RaceTcpResultEntity("h:1"), list, "US", error));
        // An empty URL gives "0" and leaves the error code as "6120", the sub-module followed by
        // the type.
        assertEquals("0", manager.resolveRaceResultCode(new RaceTcpResultEntity(""), list, "US", error));
        assertEquals("6120", error.getErrorCodeBuilder().build());
        // With base 50, cap 1000, factor 1.5 and jitter 0.2, attempt 1 must land in 50 to 60;
        // attempt 10 would be 50 × 1.5⁹ ≈ 1922, so it is capped to 1000 and lands in 1000 to 1200.
        long first = manager.calculateBackoffDelay(1, 50, 1000, 1.5, 0.2);
        long capped = manager.calculateBackoffDelay(10, 50, 1000, 1.5, 0.2);
        assertTrue(first + " " + capped, first >= 50 && first <= 60 && capped >= 1000 && capped <= 1200);
    }

    @Test
    public void cacheIsKeptPerAppAndCleared() throws Exception {
        ConnectConfigEntity config = new ConnectConfigEntity();
        config.setRacTcpResult(new RaceTcpResultEntity("h:1"));
        manager.updateConnectConfigCache("a", config);
        manager.updateConnectConfigCache("b", config);
        // An empty app id writes no entry, so the file ends up with two keys.
        manager.updateConnectConfigCache("", config);
        assertTrue(cache().getProperty("connect_config_v3a").startsWith("{\"racTcpResult\":{\"url\":\"h:1\"}"));
        assertEquals(2, cache().size());
        // Clearing one app removes only its own key.
        manager.clearConnectCacheForApp("a");
        assertEquals(Collections.singleton("connect_config_v3b"), cache().keySet());
        manager.clearConnectCache();
        assertTrue(cache().isEmpty());
    }

    @Test
    public void regionIsCnOnlyOnANetworkInChina() {
        // Without a network country the region is US; a network country ISO of "cn", in lower
        // case, gives CN.
        assertEquals("US", manager.detectRegion());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        assertEquals("CN", manager.detectRegion());
    }

    @Test
    public void networkQualityIsReportedUntilStopped() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Connections succeed because the loopback socket's backlog completes them even though
            // accept is never called.
            manager.startNetworkQualityDetection(servers(server.getLocalPort(), "[]"));
            BlockingQueue<String> reports = new LinkedBlockingQueue<>();
            // The listener is attached after detection starts; the polls rely on reports
            // repeating, so a missed first report does no harm.
            IMServerListManager.getInstance().getNetworkQualityDetector().setDetectionListener((quality, ms) -> reports.add(quality));
            assertEquals("GOOD", reports.poll(5, TimeUnit.SECONDS));
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            String quality;
            // GOOD reports queued before the network went away are skipped; a five-second poll
            // timeout yields null and fails the assertion.
            do {
                quality = reports.poll(5, TimeUnit.SECONDS);
            } while ("GOOD".equals(quality));
            assertEquals("OFFLINE", quality);
            manager.stopNetworkQualityDetection();
            // Stopping also drops the detector from IMServerListManager.
            assertNull(IMServerListManager.getInstance().getNetworkQualityDetector());
        }
    }

    /**
     * One active IM server at StandIn.HOST and the given port; the httpEndpoints JSON is spliced
     * in as is.
     */
    private static IMServerListEntity servers(int tcpPort, String httpEndpoints) {
        return GsonUtils.fromJson("{\"imServers\":[{\"ip\":\"" + StandIn.HOST + "\",\"port\":" + tcpPort
                + ",\"active\":true}],\"httpEndpoints\":" + httpEndpoints + "}", IMServerListEntity.class);
    }

    /**
     * A missing cache file reads as an empty Properties.
     */
    private static Properties cache() throws IOException {
        Properties values = new Properties();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv/KV_Network_V3");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            }
        }
        return values;
    }
}
