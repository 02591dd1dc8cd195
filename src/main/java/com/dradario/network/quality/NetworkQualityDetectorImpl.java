/*
 * Measures network quality on a background timer and hands the result to a listener.
 * startDetection() replaces any running scheduler with one daemon thread that runs detect() right
 * away and again 3 s after each run ends. Each run times a blocking TCP connect to every active
 * server in the list given at start, then grades the fastest time. detect() reads the listener
 * field on the scheduler thread, while setDetectionListener() may write it from any thread.
 */
package com.dradario.network.quality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradario.network.entity.IMServerListEntity;
import com.logan.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While detecting, times every 3 s a TCP connect to each active IM server and reports the network
 * quality from the best time: GOOD under 100 ms, MODERATE under 300 ms, else POOR; OFFLINE when the
 * device has no network or no server answers.
 */
public class NetworkQualityDetectorImpl {
    private static final String TAG = "NetWork->NetworkQualityDetector";
    private static final long PERIOD_MS = 3000;
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private final ConnectivityManager connectivity;
    /**
     * volatile so a listener set on another thread is seen by the scheduler thread.
     */
    private volatile DetectionListener detectionListener;
    private ScheduledExecutorService scheduler;

    public interface DetectionListener {
        void onQualityDetected(String quality, long bestConnectMs);
    }

    public NetworkQualityDetectorImpl(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public synchronized void startDetection(IMServerListEntity imServerList) {
        // Stopping first keeps at most one scheduler alive. Both methods lock this object, so
        // start and stop cannot interleave.
        stopDetection();
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "network-quality");
            thread.setDaemon(true);
            return thread;
        });
        // Fixed delay counts from the end of a run. With three unreachable servers at 2 s each,
        // runs begin about 9 s apart rather than 3 s.
        scheduler.scheduleWithFixedDelay(() -> detect(imServerList), 0, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopDetection() {
        if (scheduler != null) {
            // shutdownNow() also interrupts a detect() that is in progress.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public void setDetectionListener(DetectionListener detectionListener) {
        this.detectionListener = detectionListener;
    }

    private void detect(IMServerListEntity imServerList) {
        // -1 means no connect has succeeded yet; it stays -1 and is reported as OFFLINE when there
        // is no network, no list or no answering server.
        long best = -1;
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        List<IMServerListEntity.IMServerEndpoint> servers = imServerList != null ? imServerList.getImServers() : null;
        if (network != null && network.isConnected() && servers != null) {
            for (IMServerListEntity.IMServerEndpoint server : servers) {
                // Null and inactive entries are skipped, so a list with only such entries also
                // ends OFFLINE.
                if (server == null || !server.isActive()) {
                    continue;
                }
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), CONNECT_TIMEOUT_MS);
                    // Integer division truncates, so 99.9 ms counts as 99 and is GOOD.
                    long ms = (System.nanoTime() - start) / 1_000_000;
                    best = best < 0 ? ms : Math.min(best, ms);
                } catch (Exception e) {
                    Logger.debug(TAG, "no connect to " + server + ", e=" + e);
                }
            }
        }
        // Worked cases: -1 is OFFLINE, 99 is GOOD, 120 is MODERATE, 300 is POOR.
        String quality = best < 0 ? "OFFLINE" : best < 100 ? "GOOD" : best < 300 ? "MODERATE" : "POOR";
        Logger.debug(TAG, "network quality " + quality + ", best connect " + best + "ms");
        // Copying to a local makes the null check and the call use the same listener, even if it
        // is changed meanwhile.
        DetectionListener listener = detectionListener;
        if (listener != null) {
            listener.onQualityDetected(quality, best);
        }
    }
}
