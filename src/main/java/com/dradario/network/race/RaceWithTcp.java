/*
 * Picks the fastest IM TCP server by racing them. race() wraps each active endpoint in a probe and
 * runs all probes at once on their own threads. It takes the first one that returns normally and
 * then interrupts the rest. A probe connects on a shared Netty group, lets
 * SimplifiedKeyExchangeHandler drive the exchange, and reads the outcome from the latch, flag and
 * error reference it handed to that handler. Every probe that fails, other than by interruption,
 * adds a RaceFailure to the connectError passed in, which the probe threads share under its lock.
 */
package com.dradario.network.race;

import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.RaceTcpResultEntity;
import com.dradario.network.netty.SimplifiedKeyExchangeHandler;
import com.dradario.network.race.base.RaceFailure;
import com.dradario.network.util.Utils;
import com.logan.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Races the active IM TCP servers of a server list: each is probed with a key exchange
 * (SimplifiedKeyExchangeHandler) at the same time, and the first completed exchange wins.
 */
public class RaceWithTcp {
    private static final String TAG = "NetWork->RaceWithTcp";
    private static final long KEY_EXCHANGE_TIMEOUT_MS = 3000;
    /**
     * 0 lets Netty choose its default number of event loop threads.
     */
    private static final EventLoopGroup GROUP = new NioEventLoopGroup(0, new DefaultThreadFactory("network-race", true));
    private final String appId;
    private final IMServerListEntity imServerList;
    private final ConnectErrorEntity connectError;

    public RaceWithTcp(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
        this.appId = appId;
        this.imServerList = imServerList;
        this.connectError = connectError;
    }

    /** The winner as "host:port"; throws when no server completes the exchange (each failure is in the TCP failures). */
    public RaceTcpResultEntity race() throws Exception {
        List<Callable<RaceTcpResultEntity>> probes = new ArrayList<>();
        for (IMServerListEntity.IMServerEndpoint server : imServerList.getImServers()) {
            if (server != null && server.isActive()) {
                // Each lambda captures its own endpoint, so one probe covers one server.
                probes.add(() -> probe(server));
            }
        }
        // Failing here, before any thread starts, avoids creating a pool of size zero, which the
        // executor would refuse.
        if (probes.isEmpty()) {
            throw new IOException("no active IM server, appId=" + appId);
        }
        // One thread per probe, so every server is tried at the same moment.
        ExecutorService executor = Executors.newFixedThreadPool(probes.size());
        try {
            // invokeAny returns the first probe that ends without throwing. If all of them throw,
            // it throws an ExecutionException.
            RaceTcpResultEntity winner = executor.invokeAny(probes);
            Logger.debug(TAG, "TCP race won by " + winner.getUrl() + ", appId=" + appId);
            return winner;
        } finally {
            // Interrupts the probes still waiting, which then leave through the
            // InterruptedException branch without being recorded.
            executor.shutdownNow();
        }
    }

    private RaceTcpResultEntity probe(IMServerListEntity.IMServerEndpoint server) throws Exception {
        // Brackets an IPv6 host, e.g. "::1" and 80 give "[::1]:80".
        String url = Utils.formatAddress(server.getIp() + ":" + server.getPort(), false);
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean completed = new AtomicBoolean();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Channel channel = null;
        try {
            // The connect is limited to KEY_EXCHANGE_TIMEOUT_MS. sync() throws on failure, and
            // that failure is recorded below.
            channel = new Bootstrap().group(GROUP).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) KEY_EXCHANGE_TIMEOUT_MS)
                    .handler(new ChannelInitializer<Channel>() {
                        @Override
                        protected void initChannel(Channel ch) {
                            SimplifiedKeyExchangeHandler.addToPipeline(ch.pipeline(), latch, completed, error, KEY_EXCHANGE_TIMEOUT_MS);
                        }
                    }).connect(server.getIp(), server.getPort()).sync().channel();
            // The handler counts down on completion, failure, close and its own timeout.
            latch.await(2 * KEY_EXCHANGE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // The await result is not checked. The flag alone decides, so a timeout and a failed
            // exchange both land here, where error may still be null.
            if (!completed.get()) {
                throw new IOException("key exchange with " + url + " failed: " + error.get());
            }
            return new RaceTcpResultEntity(url);
        } catch (InterruptedException e) {
            // An interrupted probe lost the race, so it is not logged as a failure.
            throw e; // another server won
        } catch (Exception e) {
            RaceFailure failure = new RaceFailure(url, e);
            Logger.warn(TAG, "TCP probe failed, " + failure);
            // Several probe threads can add failures at once, so the list is guarded by
            // connectError's lock.
            synchronized (connectError) {
                connectError.getTcpFailure().add(failure);
            }
            // Rethrowing makes invokeAny count this probe as failed.
            throw e;
        } finally {
            // Every channel is closed, the winner's too. The result carries only the address.
            if (channel != null) {
                channel.close();
            }
        }
    }
}
