/*
 * Turns one full HTTP response on a Netty channel into a CustomHttpResponse and reports it through
 * a shared CountDownLatch. Three callbacks can release the latch: channelRead0, exceptionCaught
 * and channelInactive. After that, the getters expose the response or the error. The handler owns
 * each inbound message because auto-release is off. It closes the channel after reading any
 * response that was not cancelled.
 */
package com.dradario.network.netty;

import com.logan.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.util.CharsetUtil;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP 响应处理器类，处理 HTTP 请求的响应
 */
public class HttpResponseHandler extends SimpleChannelInboundHandler<FullHttpResponse> {
    /**
     * Shared with the waiting side. It is counted down by whichever of the read, error or close
     * paths ends the exchange.
     */
    private final CountDownLatch latch;
    private final AtomicBoolean cancelled;
    private CustomHttpResponse response;
    private Throwable error;
    /**
     * Set only after a response is parsed successfully, so a later close of the channel is not
     * reported as an unexpected disconnect.
     */
    private boolean responseProcessed = false;

    public HttpResponseHandler(CountDownLatch latch, AtomicBoolean cancelled) {
        super(false); // channelRead0 releases the message itself
        this.latch = latch;
        this.cancelled = cancelled;
    }

    /**
     * 安全释放资源
     */
    private void releaseSafely(FullHttpResponse msg) {
        try {
            // Checking refCnt first avoids releasing a message that has already been freed.
            if (msg.refCnt() > 0) {
                ReferenceCountUtil.safeRelease(msg);
            }
        } catch (Exception e) {
            Logger.info("Error releasing resource: " + e.getMessage());
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (latch.getCount() > 0 && !responseProcessed) {
            error = new RuntimeException("Connection closed unexpectedly");
            latch.countDown();
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, FullHttpResponse msg) {
        // A cancelled request only frees the message: the latch is not counted down and the
        // channel is not closed here.
        if (cancelled.get()) {
            releaseSafely(msg);
            return;
        }

        try {
            int statusCode = msg.status().code();
            String reason = msg.status().reasonPhrase();
            String body = null;

            ByteBuf content = msg.content();
            // A missing or empty body leaves body null rather than an empty string. getBytes with
            // an explicit index copies the bytes without moving the reader index.
            if (content != null && content.isReadable()) {
                byte[] bytes = new byte[content.readableBytes()];
                content.getBytes(content.readerIndex(), bytes);
                body = new String(bytes, CharsetUtil.UTF_8);
            }

            this.response = new CustomHttpResponse(statusCode, reason, body);
            this.responseProcessed = true;
        } catch (Exception e) {
            this.error = e;
        } finally {
            releaseSafely(msg);
            ctx.close();

            if (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The cause is stored before the latch is released so the waiter can read it. A response
        // parsed earlier is kept, but error always holds the last cause.
        this.error = cause;
        if (latch.getCount() > 0) {
            latch.countDown();
        }
        ctx.close();
    }

    public Throwable getError() {
        return error;
    }

    public CustomHttpResponse getResponse() {
        return response;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setResponse(CustomHttpResponse response) {
        this.response = response;
    }
}
