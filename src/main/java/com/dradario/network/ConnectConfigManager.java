/*
 * Builds a connection configuration for an app: it finds an IM server list, races its HTTP and TCP
 * endpoints, and returns the winners together with the list and an error record. The server list
 * comes from the caller, from five DNS lookups run in parallel, or from a single default lookup
 * when all five fail. Racing gets two tries with a short backoff inside raceIMServersWithRetry. If
 * both fail, executeRacingAndBuildResultWithRetry clears the app's cache, fetches a new list and
 * races once more. One ConnectErrorEntity is passed down each path and collects failures and an
 * error code, which is attached to the result or thrown in a ConnectException. A successful result
 * is stored as JSON in an MMKV store keyed per app.
 */
package com.dradario.network;

import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dradario.network.entity.ConnectConfigEntity;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.NavigationNodeEntity;
import com.dradario.network.entity.RaceHttpResultEntity;
import com.dradario.network.entity.RaceTcpResultEntity;
import com.dradario.network.exception.ConnectException;
import com.dradario.network.https.HttpsManager;
import com.dradario.network.quality.NetworkQualityDetectorImpl;
import com.dradario.network.race.RaceWithTcp;
import com.dradario.network.race.base.RaceFailure;
import com.dradario.network.util.Utils;
import com.logan.LoganHelper;
import com.logan.Logger;
import com.logan.RecordHelper;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 连接配置管理器
 */
public class ConnectConfigManager {

    private static final String TAG = "NetWork->ConnectConfigManager";
    /**
     * Prefix of the per-app cache key; the app ID is appended directly, with no separator.
     */
    private static final String KEY_CONNECT_CONFIG = "connect_config_v3";

    /**
     * Started at the beginning of every requestConnectConfig call, before any lookup runs.
     */
    public final ConnectConfigUpdater updater = new ConnectConfigUpdater();
    /**
     * Lazily created by getInstance; other code in this class reaches the manager through that
     * method.
     */
    public static ConnectConfigManager instance;
    /**
     * Opened on first use by getKvStore; read it through that method so it is never used before it
     * is opened.
     */
    public MMKV kvStore;

    /**
     * Creates the single manager on first call; the second null check under the class lock stops
     * two racing threads from each creating one.
     */
    public static ConnectConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConnectConfigManager.class) {
                if (instance == null) {
                    instance = new ConnectConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param appId      应用ID
     * @param forceFresh 是否强制刷新缓存
     * @return 连接配置
     */
    public ConnectConfigEntity getConnectConfig(String appId, boolean forceFresh) {
        // The region comes from detectRegion, and a null server list makes the request do its own
        // DNS lookups.
        String region = detectRegion();
        return requestConnectConfig(appId, region, null, forceFresh);
    }

    /**
     * @param appId          应用ID
     * @param imServerList   如果传入IMServerList则无需进行DNS解析
     * @param forceFresh     是否强制刷新缓存
     * @return 连接配置
     */
    public ConnectConfigEntity getConnectConfigWithServerList(String appId,
                                                              IMServerListEntity imServerList,
                                                              boolean forceFresh) {
        // A non-null imServerList skips all DNS and navigation work and goes straight to racing.
        String region = detectRegion();
        return requestConnectConfig(appId, region, imServerList, forceFresh);
    }

    /**
     * 获取连接配置
     * @param appId               应用ID
     * @param region              地域标识
     * @param imServerList        如果传入IMServerList则无需进行DNS解析
     * @param forceFresh          是否强制刷新缓存
     * @return 连接配置
     */
    public ConnectConfigEntity requestConnectConfig(String appId,
                                                    String region, IMServerListEntity imServerList,
                                                    boolean forceFresh) {
        // Runs one full configuration request. On success it returns a config whose TCP result has
        // a URL. Every failure ends in a ConnectException that carries this call's connectError.
        Logger.debug(TAG, "=== V3 ConnectConfig Start ===");
        Logger.info(TAG, "AppId: " + appId + ", Region: " + region + 
              ", ImServerList: " + imServerList + ", ForceFresh: " + forceFresh);

        // Called on every request, including forced refreshes from freshConnectConfig.
        updater.start();

        // Shared by the fallback path and racing for this request. Each parallel DNS task keeps
        // its own record instead, so their error codes never reach this one.
        ConnectErrorEntity connectError = new ConnectErrorEntity();
        // Written by several pool threads at once through getNavigationNodes, hence the
        // synchronized wrapper. It is only read back in the fallback log lines.
        List<String> dnsErrorList = Collections.synchronizedList(new ArrayList<>());
        // 默认使用的dnsType
        String defaultDnsType = "default";
        try {

            // The parallel lookups only run when the caller supplied no list. A list found here
            // then goes through the else-branch below.
            if (imServerList == null) {
                Logger.debug(TAG, ">>> Step 0: 5种并发DNS解析及对应的导航节点获取和获取IM服务器列表");

                // DNS解析及对应的导航节点获取和获取IM服务器列表，共5种DNS类型
                List<String> dnsTypeList = new ArrayList<>();
                dnsTypeList.add("dns_ali_4a");
                dnsTypeList.add("dns_ali_txt");
                dnsTypeList.add("dns_tenc_4a");
                dnsTypeList.add("dns_cf_txt");
                dnsTypeList.add("dns_cf_4a");

                // 用于存储所有并发任务的Future对象
                List<Future<Pair<String, IMServerListEntity>>> futures = new ArrayList<>();
                // One thread per DNS type, so all five lookups start at once.
                ExecutorService executorService = Executors.newFixedThreadPool(dnsTypeList.size());

                // The finally block shuts the pool down. Shutdown does not cancel tasks already
                // running, so tasks after the chosen one keep running in the background and their
                // results are dropped.
                try {
                    // 未传入IM服务器列表, 并发执行DNS解析来获取IM服务器列表
                    dnsTypeList.forEach(dns -> submitDnsTask(futures, executorService, region, dnsErrorList, appId, forceFresh, dns));
                    // 遍历所有Future，查找第一个不为空的IMServerListEntity
                    for (Future<Pair<String, IMServerListEntity>> future : futures) {
                        try {
                            // A task that failed rethrows here as an ExecutionException. The inner
                            // catch logs it, and the loop goes on to the next future.
                            Pair<String, IMServerListEntity> result = future.get();
                            if (result.second != null) {
                                // 找到第一个有效结果
                                imServerList = result.second;
                                RecordHelper.getInstance().record("dnsType=" + result.first, "已获取到最快的有效结果 imServerList=" + imServerList);
                                Logger.debug(TAG, "已获取到最快的有效结果 dnsType=" + result.first + "，imServerList=" + imServerList);
                                break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "并发解析DNS或后续执行发生异常 e=" + e);
                        }
                    }
                } catch (Exception e) {
                    // Reached only if submitting or looping itself throws. imServerList stays
                    // null, so the fallback path below still runs.
                    Logger.error(TAG, "V3 ConnectConfig SDK DNS FAILED，ErrorCode: " + connectError.getErrorCodeBuilder().build() + ", Message: " + e.getMessage());
                } finally {
                    // 关闭线程池
                    executorService.shutdown();
                }
            }

            // 执行旧逻辑
            if (imServerList == null) {
                // SDK DNS失败，执行旧逻辑兜底
                LogUtils.eTag(TAG, "都未成功获取到IM服务器列表, 执行旧逻辑兜底, dnsErrorList=" + dnsErrorList);
                // Fallback path: one navigation lookup with the "default" DNS type. It gets a new,
                // empty error list instead of the shared one.
                RecordHelper.getInstance().record("014099", "使用阿里腾讯CloudFlare解析的DNS都未成功,执行旧逻辑兜底, dnsErrorList=" + dnsErrorList);

                // Step 1: Navigation Nodes (for IM Server List)
                Logger.debug(TAG, ">>> Step 1: DNS Resolution & Navigation Nodes");
                // Returns null rather than an empty list on failure, and has already set error
                // type "00" on connectError.
                List<NavigationNodeEntity> navNodes = getNavigationNodes(defaultDnsType, region, connectError, new ArrayList<>());
                if (navNodes == null || navNodes.isEmpty()) {
                    Logger.error(TAG, "Step 1 FAILED: No navigation nodes available, errorCode=" + connectError.getErrorCodeBuilder().build());
                    throw new ConnectException("Failed to get navigation nodes", connectError);
                }

                Logger.debug(TAG, "Step 1 SUCCESS: Got " + navNodes.size() + " navigation nodes");

                // Step 2: IM Server List
                Logger.debug(TAG, ">>> Step 2: IM Server List Fetching");
                IMServerListEntity serverList = getOrFreshIMServerList(appId, navNodes, region, forceFresh, connectError);
                // A null list leads to error type "00", set once more before the throw.
                if (serverList == null) {
                    Logger.error(TAG, "Step 2 FAILED: No IM server list available, errorCode=" + connectError.getErrorCodeBuilder().build());
                    // Update ErrorCode with base ErrorCode for failed server list fetch
                    connectError.getErrorCodeBuilder().withInitializationErrorType("00");
                    throw new ConnectException("Failed to get IM server list", connectError);
                }

                Logger.debug(TAG, "Step 2 SUCCESS: Got " + serverList.getImServers().size() + " IM servers");

                // Step 3: Server Racing
                Logger.debug(TAG, ">>> Step 3: Server Racing & Result Building");
                // Racing may itself retry with a new navigation lookup. That retry also uses the
                // "default" DNS type.
                ConnectConfigEntity connectConfig = executeRacingAndBuildResult(defaultDnsType, appId, serverList, connectError, region, new ArrayList<>());
                Logger.info(TAG, "=== V3 ConnectConfig SUCCESS ===");
                Logger.info(TAG, "TCP: " + (connectConfig.getRacTcpResult() != null ? connectConfig.getRacTcpResult().getUrl() : "null"));
                Logger.info(TAG, "HTTP: " + (connectConfig.getRacHttpResult() != null ? connectConfig.getRacHttpResult().getUrl() : "null"));
                return connectConfig;
            } else {
                // 已获取到IM服务器列表, 执行服务器竞速
                // Step 3: Server Racing
                Logger.debug(TAG, ">>> Step 3: Server Racing & Result Building");
                // Races the list the caller supplied or the one the parallel lookups found.
                ConnectConfigEntity connectConfig = executeRacingAndBuildResult("default", appId, imServerList, connectError, region, new ArrayList<>());
                Logger.info(TAG, "=== V3 ConnectConfig SUCCESS ===");
                Logger.info(TAG, "TCP: " + (connectConfig.getRacTcpResult() != null ? connectConfig.getRacTcpResult().getUrl() : "null"));
                Logger.info(TAG, "HTTP: " + (connectConfig.getRacHttpResult() != null ? connectConfig.getRacHttpResult().getUrl() : "null"));
                return connectConfig;
            }
        } catch (ConnectException e) {
            // Log final error state before rethrowing
            Logger.error(TAG, "V3 ConnectConfig FAILED，ErrorCode: " + connectError.getErrorCodeBuilder().build() + ", Message: " + e.getMessage());
            // ConnectExceptions from deeper steps keep the error code they already carry.
            throw e;
        } catch (Exception e) {
            // Handle unexpected errors
            Logger.error(TAG, "V3 ConnectConfig FAILED，EXCEPTION: " + e.getMessage());
            // Any other exception is wrapped, with error type "00" set on this request's record.
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");
            throw new ConnectException("Unexpected error: " + e.getMessage(), connectError);
        }
    }

    /**
     * 获取导航节点
     *
     * @return 导航节点列表
     */
    public final List<NavigationNodeEntity> getNavigationNodes(String dnsType, String region, ConnectErrorEntity connectError, List<String> dnsErrorList) {
        // Delegates to NavTcpConfigManager. Null and empty results both become null, so callers
        // need only one check, and every failure sets error type "00" before returning.
        Logger.debug(TAG, "getNavigationNodes, dnsType=" + dnsType + ", region=" + region);

        try {
            List<NavigationNodeEntity> nodes = NavTcpConfigManager.getInstance().getNavigationNodes(dnsType, region, connectError, dnsErrorList);

            if (nodes == null || nodes.isEmpty()) {
                Logger.error(TAG, "getNavigationNodes failed, no nodes returned, dnsType=" + dnsType);
                // Update ErrorCode with base ErrorCode for no nodes returned
                connectError.getErrorCodeBuilder().withInitializationErrorType("00");
                return null;
            }

            Logger.debug(TAG, "getNavigationNodes success, nodes count=" + nodes.size());
            return nodes;

        } catch (Exception e) {
            // The exception is also added to the OSS failure list of connectError. No exception
            // leaves this method.
            Logger.error(TAG, "getNavigationNodes exception, dnsType=" + dnsType + ", e=" + e);

            // Add exception info to OSS failure list
            connectError.getOssFailure().add(new RaceFailure(TAG, new RuntimeException("getNavigationNodes exception, dnsType=" + dnsType + ", e=" + e)));

            // Update ErrorCode with base ErrorCode for navigation nodes exception
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");

            return null;
        }
    }

    /**
     * 获取或刷新IM服务器列表
     *
     * @param navNodes     导航节点列表
     * @param forceFresh   是否强制刷新
     * @param connectError 错误记录对象
     * @return IM服务器列表，失败时返回null
     */
    public final IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> navNodes,
                                                      String region, boolean forceFresh, ConnectErrorEntity connectError) {
        // Delegates to IMServerListManager. A null result, a null server collection and an empty
        // one all become null with error type "00", so a non-null return always has at least one
        // IM server.
        Logger.debug(TAG, "getOrFreshIMServerList, appId=" + appId + ", forceFresh=" + forceFresh);

        try {
            IMServerListEntity serverList = IMServerListManager.getInstance().getOrFreshIMServerList(appId, navNodes, region, forceFresh, connectError);

            if (serverList == null || serverList.getImServers() == null || serverList.getImServers().isEmpty()) {
                Logger.error(TAG, "getOrFreshIMServerList failed, empty server list");
                // Update ErrorCode with base ErrorCode for servers value is empty
                connectError.getErrorCodeBuilder().withInitializationErrorType("00");
                return null;
            }

            Logger.debug(TAG, "getOrFreshIMServerList success, servers count=" + serverList.getImServers().size());
            return serverList;

        } catch (Exception e) {
            Logger.error(TAG, "getOrFreshIMServerList exception, e=" + e);

            // Add exception info to OSS failure list
            connectError.getOssFailure().add(new RaceFailure(TAG, new RuntimeException("getOrFreshIMServerList exception, e=" + e)));

            // Update ErrorCode with base ErrorCode for IM server list exception
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");

            return null;
        }
    }

    /**
     * 执行服务器竞速并构建结果
     */
    public final ConnectConfigEntity executeRacingAndBuildResult(String dnsType, String appId, IMServerListEntity imServerList,
                                                                 ConnectErrorEntity connectError, String region,
                                                                 List<String> dnsErrorList) {
        // Starts at attempt 0, which allows exactly one retry with a new server list.
        return executeRacingAndBuildResultWithRetry(dnsType, appId, imServerList, connectError, region, 0, dnsErrorList);
    }

    /**
     * 执行服务器竞速并构建结果，竞速失败时使用重新获取的导航节点和IM服务器列表重试一次
     *
     * @param attempt 当前尝试次数（从0开始）
     * @return 连接配置
     */
    public final ConnectConfigEntity executeRacingAndBuildResultWithRetry(String dnsType, String appId,
                                                                          IMServerListEntity imServerList,
                                                                          ConnectErrorEntity connectError, String region,
                                                                          int attempt, List<String> dnsErrorList) {
        try {
            // One-based number used only in the log lines below.
            int currentAttempt = attempt + 1;
            Logger.debug(TAG, "executeRacingAndBuildResultWithRetry, step1: IM server racing, attempt=" + currentAttempt);
            // raceIMServers already makes up to two tries on the same list. With the one outer
            // retry, that makes at most four race tries in total.
            IMServiceRacingResult racingResult = raceIMServers(appId, imServerList, region, connectError);
            // A null result, returned when a backoff sleep was interrupted, is handled like a
            // failed race.
            if (racingResult != null && racingResult.isSuccess()) {
                RaceTcpResultEntity tcpResult = racingResult.getTcpResult();
                RaceHttpResultEntity httpResult = racingResult.getHttpResult();
                ConnectConfigEntity connectConfig = new ConnectConfigEntity();
                connectConfig.setRacTcpResult(tcpResult);
                connectConfig.setRacHttpResult(httpResult);
                connectConfig.setImServerList(imServerList);
                connectConfig.setConnectError(connectError);
                // The logging endpoints and the cache are updated only after a successful race.
                updateLoganAndRecordConfig(imServerList);
                // The whole config, including connectError, is written to the per-app cache.
                updateConnectConfigCache(appId, connectConfig);
                Logger.debug(TAG, "Racing SUCCESS: TCP=" + tcpResult.getUrl() + ", HTTP="
                        + (httpResult != null ? httpResult.getUrl() : "null"));
                return connectConfig;
            }
            Logger.error(TAG, "executeRacingAndBuildResultWithRetry, IM server racing failed, attempt=" + currentAttempt);
            // The second round (attempt 1) does not retry; it throws with the error code gathered
            // so far.
            if (attempt >= 1) {
                Logger.error(TAG, "executeRacingAndBuildResultWithRetry, all retries exhausted, IM server racing failed");
                throw new ConnectException("IM server racing failed after all retries", connectError);
            }
            Logger.debug(TAG, "executeRacingAndBuildResultWithRetry, retry with fresh navigation config, attempt=" + currentAttempt);
            // Clears this app's config and server-list caches first, so the lookup below cannot
            // return the same cached list that just failed.
            clearConnectCacheForApp(appId);
            List<NavigationNodeEntity> navNodes = getNavigationNodes(dnsType, region, connectError, dnsErrorList);
            if (navNodes == null || navNodes.isEmpty()) {
                LogUtils.eTag(TAG, "IM服务器竞速时重新获取导航节点和IM服务器列表为空, dnsType=" + dnsType
                        + ", dnsErrorList=" + dnsErrorList);
                RecordHelper.getInstance().record("重试014099",
                        "IM服务器竞速时重新获取导航节点和IM服务器列表为空, dnsType=" + dnsType + ",dnsErrorList=" + dnsErrorList);
                Logger.error(TAG, "executeRacingAndBuildResultWithRetry, failed to get fresh navigation nodes");
                throw new ConnectException("Failed to get fresh navigation nodes", connectError);
            }
            // forceFresh is always true here, whatever the caller passed to the first request.
            IMServerListEntity freshServerList = getOrFreshIMServerList(appId, navNodes, region, true, connectError);
            if (freshServerList == null) {
                Logger.error(TAG, "executeRacingAndBuildResultWithRetry, failed to get fresh IM server list");
                throw new ConnectException("Failed to get fresh IM server list", connectError);
            }
            // Recursion with attempt 1 hits the attempt >= 1 check on failure, so the depth is at
            // most two.
            return executeRacingAndBuildResultWithRetry(dnsType, appId, freshServerList, connectError, region, currentAttempt, dnsErrorList);
        } catch (ConnectException e) {
            // A ConnectException thrown by the recursive call is logged again at each level on its
            // way out.
            Logger.error(TAG, "executeRacingAndBuildResultWithRetry failed, appId=" + appId + ", attempt=" + (1 + attempt)
                    + ", e=" + e.getMessage());
            throw e;
        } catch (Exception e) {
            Logger.error(TAG, "executeRacingAndBuildResultWithRetry unexpected error, appId=" + appId + ", attempt="
                    + (1 + attempt) + ", e=" + e);
            // Unexpected errors during racing or the retry fetch are tagged with error type "20".
            connectError.getErrorCodeBuilder().withInitializationErrorType("20");
            throw new ConnectException("Unexpected error: " + e.getMessage(), connectError);
        }
    }

    /**
     * 根据IM服务器列表下发的配置更新Logan上报地址和Sentry DSN
     *
     * @param imServerList IM服务器列表
     */
    public final void updateLoganAndRecordConfig(IMServerListEntity imServerList) {
        // Each setting is applied only when the full chain of list, navigation meta and config is
        // non-null.
        if (imServerList != null && imServerList.getNavigationMeta() != null
                && imServerList.getNavigationMeta().getConfig() != null) {
            IMServerListEntity.NavigationConfig config = imServerList.getNavigationMeta().getConfig();
            List<String> loganUrls = config.getLoganUrls();
            String sentryDsn = null;
            String loganUrl;
            // Only the first entry of each URL list is used; later entries are ignored.
            if (loganUrls != null && !config.getLoganUrls().isEmpty()) {
                loganUrl = config.getLoganUrls().get(0);
            } else {
                loganUrl = null;
            }
            if (config.getSentryUrls() != null && !config.getSentryUrls().isEmpty()) {
                sentryDsn = config.getSentryUrls().get(0);
            }
            // Null or empty values are skipped, so the current Logan and Sentry settings stay as
            // they are.
            if (!TextUtils.isEmpty(loganUrl)) {
                try {
                    // A failed update only logs a warning, so it can never fail a racing result
                    // that already succeeded.
                    LoganHelper.updateUploadUrl(loganUrl);
                    Logger.debug(TAG, "Logan URL updated: " + loganUrl);
                } catch (Exception e) {
                    Logger.warn(TAG, "Failed to update Logan config: " + e.getMessage());
                }
            }
            if (!TextUtils.isEmpty(sentryDsn)) {
                try {
                    RecordHelper.updateDsn(sentryDsn);
                    Logger.debug(TAG, "Sentry DSN updated: " + sentryDsn);
                } catch (Exception e) {
                    Logger.warn(TAG, "Failed to update Record config: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 执行IM服务器竞速
     *
     * @param imServerList IM服务器列表
     * @return 竞速结果
     */
    public final IMServiceRacingResult raceIMServers(String appId, IMServerListEntity imServerList, String region,
                                                ConnectErrorEntity connectError) {
        Logger.debug(TAG, "raceIMServers start, appId=" + appId + ", region=" + region);

        // Attempts count from 0; raceIMServersWithRetry allows attempts 0 and 1.
        int initialAttempt = 0;
        return raceIMServersWithRetry(appId, imServerList, region, connectError, initialAttempt);
    }

    /**
     * 带重试机制的IM服务器竞速
     *
     * @param appId        应用ID
     * @param imServerList IM服务器列表
     * @param region       地域
     * @param connectError 错误记录对象
     * @param attempt      当前尝试次数（从0开始）
     * @return 竞速结果
     */
    public final IMServiceRacingResult raceIMServersWithRetry(String appId, IMServerListEntity imServerList, String region,
                                                         ConnectErrorEntity connectError, int attempt) {
        // 整个逻辑最多执行两次
        int MAX_RETRY_ATTEMPTS = 2;

        // Local constants give two attempts at most, with one backoff sleep between them.
        Logger.debug(TAG, "raceIMServersWithRetry start, attempt=" + (attempt + 1) + "/" + MAX_RETRY_ATTEMPTS + ", appId=" + appId + ", region=" + region);

        // 默认基础延迟50毫秒
        long BASE_DELAY_MS = 50L;
        // 默认最大延迟1000毫秒
        long MAX_DELAY_MS = 1000L;
        // 默认延迟倍数(每次重试退避)
        double BACKOFF_MULTIPLIER = 1.5;
        // 默认抖动系数，增加随机性
        double JITTER_FACTOR = 0.2;

        // Step 1: HTTP Racing
        Logger.debug(TAG, "raceIMServersWithRetry step1: HTTP racing, attempt=" + (attempt + 1));
        RaceHttpResultEntity httpResult = null;

        try {
            // A failure to set up the certificate is only logged, and HTTP selection goes on
            // without it.
            try {
                // 初始化远端证书
                HttpsManager.getInstance().initRemoteCertificate();
                Logger.debug(TAG, "HTTP racing, initRemoteCertificate success");
            } catch (Exception e) {
                Logger.error(TAG, "HTTP racing exception, initRemoteCertificate failed, e=" + e);
            }

            // No HTTP probing happens here. The result is just the active HTTP endpoints in list
            // order.
            httpResult = new RaceHttpResultEntity();
            List<String> imUrlList = new ArrayList<>();
            List<IMServerListEntity.IMServerEndpoint> httpEndpoints = imServerList.getHttpEndpoints();
            // A null endpoint collection throws here, and the catch below treats it as an HTTP
            // failure.
            for (IMServerListEntity.IMServerEndpoint httpEndpoint : httpEndpoints) {
                if (httpEndpoint != null && httpEndpoint.isActive()) {
                    // Null and inactive endpoints are skipped. ip and port are joined as "ip:port"
                    // before formatting.
                    String address = httpEndpoint.getIp() + ":" + httpEndpoint.getPort();
                    address = Utils.formatAddress(address, false);
                    imUrlList.add(Utils.toHttpUrl(address));
                }
            }
            // The first active endpoint becomes the chosen URL. With none active, get(0) throws
            // IndexOutOfBoundsException, which ends in the HTTP failure path.
            httpResult.setUrl(imUrlList.get(0));
            httpResult.setUrlList(imUrlList);

        } catch (Exception e) {
            Logger.error(TAG, "HTTP racing exception, e=" + e);
            connectError.getHttpFailure().add(new RaceFailure(TAG, new RuntimeException("HTTP racing exception, attempt=" + (attempt + 1) + ", e=" + e)));
            httpResult = null;
        }

        // TCP racing is attempted only after HTTP produced a non-empty URL.
        if (httpResult == null || TextUtils.isEmpty(httpResult.getUrl())) {
            Logger.warn(TAG, "raceIMServersWithRetry failed, HTTP racing failed, attempt=" + (attempt + 1) +
                    ", httpResult=" + (httpResult != null ? httpResult.getUrl() : "null"));
            return handleRacingFailure("HTTP", httpResult, null, attempt, MAX_RETRY_ATTEMPTS,
                    BASE_DELAY_MS, MAX_DELAY_MS, BACKOFF_MULTIPLIER, JITTER_FACTOR,
                    appId, imServerList, region, connectError);
        }

        // Step 2: TCP Racing
        Logger.debug(TAG, "raceIMServersWithRetry step2: TCP racing, attempt=" + (attempt + 1));
        RaceTcpResultEntity tcpResult = null;

        try {
            // A new RaceWithTcp is built for each attempt, using the same connectError, so TCP
            // failures from both attempts pile up in it.
            RaceWithTcp raceWithTcp = new RaceWithTcp(appId, imServerList, connectError);
            tcpResult = raceWithTcp.race();
        } catch (Exception e) {
            Logger.error(TAG, "TCP racing exception, e=" + e);
            connectError.getTcpFailure().add(new RaceFailure(TAG, new RuntimeException("TCP racing exception, attempt=" + (attempt + 1) + ", e=" + e)));
        }

        // A thrown exception leaves tcpResult null and so takes this failure path too.
        if (tcpResult == null || TextUtils.isEmpty(tcpResult.getUrl())) {
            Logger.warn(TAG, "raceIMServersWithRetry failed, TCP racing failed, attempt=" + (attempt + 1) +
                    ", tcpResult=" + (tcpResult != null ? tcpResult.getUrl() : "null"));
            return handleRacingFailure("TCP", null, tcpResult, attempt, MAX_RETRY_ATTEMPTS,
                    BASE_DELAY_MS, MAX_DELAY_MS, BACKOFF_MULTIPLIER, JITTER_FACTOR,
                    appId, imServerList, region, connectError);
        }

        // Both racing success
        Logger.debug(TAG, "raceIMServersWithRetry success, attempt=" + (attempt + 1) +
                ", httpWinner=" + httpResult.getUrl() + ", tcpWinner=" + tcpResult.getUrl());

        // 由当前错误类别和竞速结果来源组成子模块码，并清空初始化错误类型
        String errorCategory = getErrorCategory(connectError);
        // The new sub-module code is the category digit followed by the source digit. For example,
        // a sub-module code of "52" gives category "5", and a winner not on the fallback list
        // gives source "1", so the code becomes "51".
        String sourceType = resolveRaceResultCode(tcpResult, imServerList, region, connectError);
        // Clearing the error type marks this initialization as successful, even if earlier steps
        // had set "00".
        connectError.getErrorCodeBuilder().withInitializationSubModule(errorCategory + sourceType).clearInitializationErrorType();

        // The success flag is true only on this path; every other path goes through
        // handleRacingFailure.
        return new IMServiceRacingResult(tcpResult, httpResult, true);
    }

    /**
     * 根据Race结果确定初始化子模块码
     *
     * @param tcpResult    TCP竞速结果
     * @param imServerList IM服务器列表
     * @param region       地域
     * @param connectError 错误记录对象
     * @return 子模块码
     */
    public final String resolveRaceResultCode(RaceTcpResultEntity tcpResult, IMServerListEntity imServerList,
                                         String region, ConnectErrorEntity connectError) {
        // Returns "0" when there is no result or no list to judge.
        if (tcpResult == null || imServerList == null) {
            return "0";
        }

        // 获取胜出的TCP地址
        String winnerUrl = tcpResult.getUrl();
        // An empty winner URL is also "0", since it cannot be matched against fallback addresses.
        if (TextUtils.isEmpty(winnerUrl)) {
            return "0";
        }

        // 检查是否匹配兜底地址
        if (isFromFallbackEndpoints(winnerUrl, region)) {
            // 根据地域返回相应的兜底地址码
            if ("CN".equalsIgnoreCase(region)) {
                // The region check ignores case, so "cn" also gives "8"; every other region, null
                // included, gives "9".
                return "8";
            } else {
                return "9";
            }
        }

        // 根据错误类别确定来源
        String lastErrorType = getErrorCategory(connectError);

        // Of all categories, only "6" maps to "3"; "5", "4" and anything else map to "1".
        if ("5".equals(lastErrorType)) {
            return "1";
        } else if ("6".equals(lastErrorType)) {
            return "3";
        } else if ("4".equals(lastErrorType)) {
            return "1";
        }

        return "1";
    }

    /**
     * 检查URL是否来自兜底地址
     * 通过调用NavTcpConfigManager的兜底地址接口进行检查
     *
     * @param url    要检查的URL
     * @param region 地域
     * @return 是否来自兜底地址
     */
    public final boolean isFromFallbackEndpoints(String url, String region) {
        // Null or empty URLs never match.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            // 获取兜底地址列表
            List<String> apiAddresses = NavTcpConfigManager.getInstance()
                    .getFallbackEndpoints(region);

            // A null or empty fallback list for the region means no match.
            if (apiAddresses == null || apiAddresses.isEmpty()) {
                return false;
            }

            // 检查URL是否包含兜底地址
            for (String apiAddress : apiAddresses) {
                // Match by substring: any URL that contains a non-empty fallback entry anywhere
                // counts as coming from it.
                if (!TextUtils.isEmpty(apiAddress) && url.contains(apiAddress)) {
                    Logger.debug(TAG, "isFromFallbackEndpoints, url=" + url + " matches fallback=" + apiAddress);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Logger.error(TAG, "isFromFallbackEndpoints failed, url=" + url + ", region=" + region + ", e=" + e);
            // Lookup errors are treated as "not a fallback", so resolveRaceResultCode goes on to
            // the category mapping.
            return false;
        }
    }

    /**
     * 处理竞速失败后的重试逻辑
     *
     * @param failedStage    失败的阶段（HTTP或TCP）
     * @param httpResult     HTTP竞速结果（可能为null）
     * @param tcpResult      TCP竞速结果（可能为null）
     * @param attempt        当前尝试次数
     * @param maxRetry       最大尝试次数
     * @param baseDelayMs    基础延迟毫秒数
     * @param maxDelayMs     最大延迟毫秒数
     * @param multiplier     延迟倍数
     * @param jitterFactor   抖动系数
     * @param appId          应用ID
     * @param imServerList   IM服务器列表
     * @param region         地域
     * @param connectError   错误记录对象
     * @return 重试结果或失败结果，重试等待被中断时返回null
     */
    public final IMServiceRacingResult handleRacingFailure(String failedStage, RaceHttpResultEntity httpResult, RaceTcpResultEntity tcpResult,
                                                      int attempt, int maxRetry, long baseDelayMs, long maxDelayMs,
                                                      double multiplier, double jitterFactor, String appId,
                                                      IMServerListEntity imServerList, String region, ConnectErrorEntity connectError) {

        // 检查是否需要重试
        if (attempt < maxRetry - 1) {
            // 计算退避延迟时间
            long backoffDelay = calculateBackoffDelay(attempt + 1, baseDelayMs, maxDelayMs, multiplier, jitterFactor);
            // With maxRetry 2, only attempt 0 retries. It sleeps for the delay computed for retry
            // number 1 and then calls raceIMServersWithRetry with attempt 1.
            Logger.debug(TAG, "raceIMServersWithRetry retry after " + failedStage + " failure, delay=" + backoffDelay + "ms, attempt=" + (attempt + 1));

            try {
                // Blocks the calling thread for the backoff, about 50 to 59 ms with the constants
                // used in this class.
                Thread.sleep(backoffDelay);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it, and the null return
                // tells executeRacingAndBuildResultWithRetry that the race failed.
                Thread.currentThread().interrupt();
                Logger.warn(TAG, "raceIMServersWithRetry interrupted, attempt=" + (attempt + 1));
                return null;
            }

            // 递归重试
            return raceIMServersWithRetry(appId, imServerList, region, connectError, attempt + 1);
        } else {
            // 所有重试都失败，返回整体失败结果
            Logger.error(TAG, "raceIMServersWithRetry failed, all attempts exhausted after " + failedStage + " failure, " +
                    "need to refresh navigation config, errorCode=" + connectError.getErrorCodeBuilder().build());

            // 更新ErrorCode（如果还未设置错误类型）
            if ("".equals(connectError.getErrorCodeBuilder().getErrorTypeCode())) {
                // The type is set only when getErrorTypeCode is an empty string, so a type set
                // earlier, such as "00" from a navigation step, is kept. HTTP failures get "10"
                // and TCP failures "20".
                if ("HTTP".equals(failedStage)) {
                    // HTTP竞速失败，设置HTTP地址检测失败错误
                    connectError.getErrorCodeBuilder().withInitializationErrorType("10");
                } else {
                    // TCP竞速失败，设置TCP地址检测失败错误
                    connectError.getErrorCodeBuilder().withInitializationErrorType("20");
                }
            }

            // 返回失败结果
            return new IMServiceRacingResult(tcpResult, httpResult, false);
        }
    }

    /**
     * 计算退避延迟时间
     *
     * @param attempt      当前尝试次数（从1开始）
     * @param baseDelayMs  基础延迟毫秒数
     * @param maxDelayMs   最大延迟毫秒数
     * @param multiplier   延迟倍数
     * @param jitterFactor 抖动系数
     * @return 退避延迟毫秒数
     */
    public final long calculateBackoffDelay(int attempt, long baseDelayMs, long maxDelayMs, double multiplier, double jitterFactor) {
        // 计算基础延迟
        double delay = baseDelayMs * Math.pow(multiplier, attempt - 1);

        // 应用最大限制
        long cappedDelay = Math.min((long) delay, maxDelayMs);

        // 添加抖动
        long finalDelay = (long) (cappedDelay * (1 + Math.random() * jitterFactor));

        // Delay is base × multiplier^(attempt−1), capped at maxDelayMs, then raised by a random
        // share of up to jitterFactor. For attempt 1: 50 × 1.5^0 = 50, cap 50, times a factor in
        // [1, 1.2), which truncates to 50–59 ms. The logged baseDelay is the value before capping.
        Logger.debug(TAG, "calculateBackoffDelay, attempt=" + attempt +
                ", baseDelay=" + delay + ", maxDelay=" + maxDelayMs + ", finalDelay=" + finalDelay);

        // The cap applies before jitter, so the result can exceed maxDelayMs by up to jitterFactor
        // of it.
        return finalDelay;
    }

    /**
     * 获取错误类别
     *
     * @param connectError 错误记录对象
     * @return 子模块码的首位，无法获取时返回"0"
     */
    public final String getErrorCategory(ConnectErrorEntity connectError) {
        // Needs at least two characters: "52" gives "5", but a one-character code such as "5",
        // like null, gives "0".
        String ec = connectError.getErrorCodeBuilder().getSubModuleCode();
        if (ec != null && ec.length() > 1) {
            return ec.substring(0, 1);
        }
        return "0";
    }

    /**
     * 启动网络质量检测
     *
     * @param imServerList IM服务器列表
     */
    public void startNetworkQualityDetection(IMServerListEntity imServerList) {
        // A new detector is created and stored on each call, replacing the one IMServerListManager
        // held before.
        try {
            Logger.debug(TAG, ">>> Start NetworkQualityDetector");

            // 创建网络质量检测器
            NetworkQualityDetectorImpl detector = new NetworkQualityDetectorImpl(
                    com.blankj.utilcode.util.Utils.getApp().getApplicationContext());
            //检测器设置到单例中
            IMServerListManager.getInstance().setNetworkQualityDetector(detector);

            // 检测器存在时开始检测
            if (IMServerListManager.getInstance().getNetworkQualityDetector() != null) {
                // The stored detector is read back and null-checked before detection starts on the
                // given list. Any exception is only logged.
                IMServerListManager.getInstance().getNetworkQualityDetector().startDetection(imServerList);
            }

        } catch (Exception e) {
            Logger.error(TAG, "startNetworkQualityDetection exception, e=" + e);
        }
    }

    /**
     * 停止网络质量检测
     */
    public void stopNetworkQualityDetection() {
        // The detector is stopped and its listener removed before it is unset, so the old instance
        // stops reporting.
        if (IMServerListManager.getInstance().getNetworkQualityDetector() != null) {
            IMServerListManager.getInstance().getNetworkQualityDetector().stopDetection();
            IMServerListManager.getInstance().getNetworkQualityDetector().setDetectionListener(null);
        }
        // The detector is unset even when none was stored.
        IMServerListManager.getInstance().setNetworkQualityDetector(null);
    }

    // ================================ Cache Management ================================

    /**
     * 更新连接配置缓存
     *
     * @param appId         应用ID
     * @param connectConfig 连接配置（null表示删除缓存）
     */
    public final synchronized void updateConnectConfigCache(String appId, ConnectConfigEntity connectConfig) {
        // A null or empty appId changes nothing. A null config removes the entry instead of
        // writing one.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        try {
            // For example, appId "100" gives the key "connect_config_v3100".
            String key = KEY_CONNECT_CONFIG + appId;
            if (connectConfig == null) {
                // 删除缓存
                getKvStore().remove(key);
                Logger.debug(TAG, "updateConnectConfigCache, remove cache, appId=" + appId);
            } else {
                // 写入缓存
                String jsonString = GsonUtils.toJson(connectConfig);
                // Stored as a JSON string made with GsonUtils. Storage errors are caught and
                // logged, so callers never see them.
                getKvStore().putString(key, jsonString);
                Logger.debug(TAG, "updateConnectConfigCache, save cache, appId=" + appId);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateConnectConfigCache failed, appId=" + appId + ", e=" + e);
        }
    }

    /**
     * 获取网络配置的KV存储
     */
    public final synchronized MMKV getKvStore() {
        // Opens the "KV_Network_V3" store on first use; the method is synchronized, so only one
        // thread opens it.
        if (kvStore == null) {
            synchronized (MMKV.class) {
                kvStore = MMKV.mmkvWithID("KV_Network_V3");
            }
        }
        return kvStore;
    }

    /**
     * 清除连接缓存（包括所有配置和缓存）
     */
    public void clearConnectCache() {
        // Removes every app's cached config, then all IMServerListManager caches.
        Logger.info(TAG, "clearConnectCache");
        clearConnectConfigCache();
        // 清除IMServerList缓存
        IMServerListManager.getInstance().clearAllCache();
    }

    /**
     * 强制刷新连接配置
     * <p>
     * 清除指定应用的缓存后强制重新获取连接配置。
     *
     * @param appId       应用ID
     * @param region      地域标识
     * @param freshByUpdater 仅记录于日志
     * @return 连接配置
     */
    public ConnectConfigEntity freshConnectConfig(String appId, String region, boolean freshByUpdater) {
        // Clears only this app's caches, then runs a full request with a new DNS lookup and
        // forceFresh true, for the region given.
        Logger.info(TAG, "freshConnectConfig, appId=" + appId + ", region=" + region + ", freshByUpdater=" + freshByUpdater);
        clearConnectCacheForApp(appId);
        return requestConnectConfig(appId, region, null, true);
    }

    /**
     * 清除指定应用的连接缓存（包括所有配置和缓存）
     *
     * @param appId 应用ID
     */
    public void clearConnectCacheForApp(String appId) {
        // Removes the cached config for this app and the app's server list in IMServerListManager.
        Logger.info(TAG, "clearConnectCache, appId=" + appId);
        updateConnectConfigCache(appId, null);
        IMServerListManager.getInstance().clearCacheForApp(appId);
    }

    /**
     * 清除所有连接配置缓存
     */
    public final synchronized void clearConnectConfigCache() {
        try {
            // clearAll removes every key in the store, not just those with the config prefix. The
            // in-memory cache is then cleared as well.
            getKvStore().clearAll();
            getKvStore().clearMemoryCache();
            Logger.debug(TAG, "clearConnectConfigCache success");
        } catch (Exception e) {
            Logger.error(TAG, "clearConnectConfigCache failed, e=" + e);
        }
    }

    // ================================ Region Detection ================================

    /**
     * 探测Region信息
     *
     * @return Region标识 (CN, US, EU, AP等)
     */
    public final String detectRegion() {
        // Returns the first non-null answer from the IP check, then from the locale check, and
        // "US" as a last default.
        try {
            String region = detectRegionByIp();
            if (region != null) {
                Logger.debug(TAG, "detectRegion by IP: " + region);
                return region;
            }
        } catch (Exception e) {
            Logger.error(TAG, "detectRegion by IP failed, e=" + e);
        }

        try {
            String region = detectRegionByLanguage();
            if (region != null) {
                Logger.debug(TAG, "detectRegion by language: " + region);
                return region;
            }
        } catch (Exception e) {
            Logger.error(TAG, "detectRegion by language failed, e=" + e);
        }

        Logger.debug(TAG, "detectRegion default: US");
        return "US";
    }

    /**
     * Always returns "CN" or "US": "US" when Utils.isChinaIp is false or throws.
     */
    public final String detectRegionByIp() {
        try {
            if (Utils.isChinaIp()) {
                return "CN";
            }
        } catch (Exception e) {
            Logger.error(TAG, "detectRegion by ip failed, e=" + e);
        }
        return "US";
    }

    /**
     * 根据语言和系统配置推断地域
     *
     * @return Region标识
     */
    public final String detectRegionByLanguage() {
        try {
            // Reads the JVM default locale at the time of the call.
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            // 中文环境
            if ("zh".equals(language)) {
                return "CN";
            }

            // 英文环境 - 根据国家细分
            if ("en".equals(language)) {
                // For English, only US, GB, AU and CA are mapped. Other English-speaking countries
                // match none of the later checks and return null.
                if ("US".equals(country)) {
                    return "US";
                } else if ("GB".equals(country) || "AU".equals(country) || "CA".equals(country)) {
                    return "EU";
                }
            }

            // 欧洲语言
            if ("de".equals(language) || "fr".equals(language) ||
                    "es".equals(language) || "it".equals(language) || "ru".equals(language)) {
                return "EU";
            }

            // 日韩东南亚
            if ("ja".equals(language) || "ko".equals(language) ||
                    "th".equals(language) || "vi".equals(language) || "id".equals(language)) {
                // Japanese, Korean, Thai, Vietnamese and Indonesian map to "AP". Any other
                // language returns null.
                return "AP";
            }

            // 其他语言默认返回null，将使用默认值
            return null;
        } catch (Exception e) {
            Logger.error(TAG, "detectRegionByLanguage failed, e=" + e);
            return null;
        }
    }

    // ================================ Internal Data Classes ================================

    /**
     * IM服务竞速结果类 - 整合TCP和HTTP竞速结果
     */
    public static class IMServiceRacingResult {
        /**
         * tcpResult and httpResult may be null or partial when success is false.
         */
        public final RaceTcpResultEntity tcpResult;   // TCP竞速结果
        public final RaceHttpResultEntity httpResult; // HTTP竞速结果
        public final boolean success;                 // 整体Racing执行结果

        /**
         * Only raceIMServersWithRetry passes true, and only after both URLs are non-empty.
         */
        public IMServiceRacingResult(RaceTcpResultEntity tcpResult, RaceHttpResultEntity httpResult, boolean success) {
            this.tcpResult = tcpResult;
            this.httpResult = httpResult;
            this.success = success;
        }

        public RaceHttpResultEntity getHttpResult() {
            return httpResult;
        }

        public RaceTcpResultEntity getTcpResult() {
            return tcpResult;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * 内部：当 imServerList 为空时，执行某种 dnsType 的解析与IM服务器列表获取
     * @return Pair<dnsType, IMServerListEntity>
     * @throws Exception 解析或服务获取异常
     */
    public final Pair<String, IMServerListEntity> resolveServerListForDns(
            String dnsType,
            String region,
            List<String> dnsErrorList,
            String appId,
            boolean forceFresh
    ) throws Exception {
        // Each parallel task gets its own error record, so the tasks never write to a shared
        // error-code builder.
        ConnectErrorEntity connectError = new ConnectErrorEntity();

        // 获取DNS对应的导航节点
        List<NavigationNodeEntity> navNodes = getNavigationNodes(dnsType, region, connectError, dnsErrorList);
        if (navNodes == null || navNodes.isEmpty()) {
            Logger.error(TAG, dnsType + "的导航节点为空, errorCode=" + connectError.getErrorCodeBuilder().build());
            // Failure is thrown rather than returned as a null second value. The caller's
            // future.get() sees it as an ExecutionException.
            throw new ConnectException("Failed to get navigation nodes dnsType=" + dnsType, connectError);
        }
        Logger.debug(TAG, dnsType + "获取到 " + navNodes.size() + " 个导航节点");

        // 获取IM服务地址
        IMServerListEntity imList = getOrFreshIMServerList(appId, navNodes, region, forceFresh, connectError);
        // A null list leads to error type "00" on this task's own record before the throw.
        if (imList == null) {
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");
            throw new ConnectException("Failed to get IM server list dnsType=" + dnsType, connectError);
        }

        // The DNS type travels with the list so the caller can record which lookup won.
        return new Pair<>(dnsType, imList);
    }

    /**
     * 内部：向 futures 中提交一个 DNS 解析任务
     */
    public final void submitDnsTask(
            List<Future<Pair<String, IMServerListEntity>>> futures,
            ExecutorService executorService,
            String region,
            List<String> dnsErrorList,
            String appId,
            boolean forceFresh,
            String dnsType
    ) {
        // The task uses the region, appId and forceFresh given to the request, plus the shared
        // dnsErrorList.
        Future<Pair<String, IMServerListEntity>> future = executorService.submit(
                () -> resolveServerListForDns(dnsType, region, dnsErrorList, appId, forceFresh)
        );
        // Futures are added in submission order, which is the order requestConnectConfig waits on
        // them.
        futures.add(future);
    }
}
