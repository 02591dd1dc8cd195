/*
 * Sends one HTTP GET over a new Netty connection and blocks the caller until an answer arrives or
 * time runs out. get() parses the URL, connects on a shared event loop group, sends the request,
 * then waits on a latch. The latch and a cancelled flag are handed to HttpResponseHandler, the
 * last stage of the pipeline after the codec and the aggregator. After the wait it reads the error
 * or the response from that same handler object. Each call builds its own handler, latch and flag,
 * so concurrent calls share only the event loop group.
 */
package com.dradario.network.netty;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The HTTP client of the navigation and server-list requests: one GET per connection, through an
 * HTTP codec, an aggregator and HttpResponseHandler.
 */
public final class NettyHttpClient {
    /**
     * Two daemon threads serve every request, and being daemons they do not keep the process
     * alive.
     */
    private static final EventLoopGroup GROUP = new NioEventLoopGroup(2, new DefaultThreadFactory("network-http", true));

    /** GETs an http:// url; throws when it cannot connect, the connection fails or no answer comes in time. */
    public static CustomHttpResponse get(String url, long timeoutMs) throws Exception {
        URI uri = URI.create(url);
        // URI.getHost() keeps the brackets of an IPv6 literal ("[::1]"), and connect() needs the
        // bare address ("::1").
        String host = uri.getHost().replace("[", "").replace("]", "");
        // No port in the URL means 80, the http default.
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean cancelled = new AtomicBoolean();
        HttpResponseHandler handler = new HttpResponseHandler(latch, cancelled);
        // sync() blocks until the connect finishes and throws if it fails, so the connect has its
        // own limit of timeoutMs apart from the answer wait below.
        Channel channel = new Bootstrap().group(GROUP).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) timeoutMs)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        // The codec turns the request into bytes and the reply bytes into HTTP
                        // parts. The aggregator joins those parts into one full response of at
                        // most 1 << 20 = 1,048,576 bytes before the handler sees it.
                        ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(1 << 20), handler);
                    }
                }).connect(host, port).sync().channel();
        String target = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            target += "?" + uri.getRawQuery();
        }
        DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, target);
        // The raw authority keeps the port and brackets, e.g. "[::1]:8080". Connection: close asks
        // the server to end the connection after this single answer.
        request.headers().set(HttpHeaderNames.HOST, uri.getRawAuthority())
                .set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
        channel.writeAndFlush(request);
        // This wait starts only after the connect, so the whole call can take up to about twice
        // timeoutMs.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            // The flag is set before the close so the handler can see that the call was given up.
            cancelled.set(true);
            channel.close();
            throw new TimeoutException("no answer from " + url + " in " + timeoutMs + "ms");
        }
        if (handler.getError() != null) {
            throw new IOException("GET " + url + " failed: " + handler.getError(), handler.getError());
        }
        return handler.getResponse();
    }
}
