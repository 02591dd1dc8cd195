package com.dradario.network.netty;

import com.dradario.network.util.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import stubserver.NavigationApi;

/**
 * The stand-in server on loopback for tests: navigation on the port of the setting, and an IM TCP
 * service that answers the key-exchange request (C2 format) with a P-256 key and 8 noise bytes.
 */
public final class StandIn implements Closeable {
    public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Port 0 takes any free port; clients learn it from getLocalPort.
     */
    public final ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    public final HttpServer http;
    /** How many of the next key-exchange requests are met by closing the connection. */
    public final AtomicInteger unanswered = new AtomicInteger();

    public StandIn() throws IOException {
        // The HTTP port comes from the configured api url, which the client code also reads, so
        // only one StandIn per machine can hold it at a time.
        http = bind(URI.create(ServerConfig.apiUrl()).getPort());
        NavigationApi.register(http, HOST, tcp.getLocalPort());
        http.start();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = tcp.accept();
                    // One thread per connection, so a client that never sends does not hold up the
                    // others.
                    new Thread(() -> answer(socket)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        // Daemon, so it cannot keep the JVM alive; accept throws and the loop ends once tcp is
        // closed.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Waits (up to a minute) while another test run on this machine holds the port. */
    private static HttpServer bind(int port) throws IOException {
        // 120 retries, 500 ms apart, give about one minute before the BindException is thrown.
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                LockSupport.parkNanos(500_000_000L);
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The request is a 2-byte length and that many bytes; the bytes are read and ignored.
            in.readFully(new byte[in.readUnsignedShort()]);
            // The count keeps going below zero; only while it was positive does a request go
            // unanswered.
            if (unanswered.getAndDecrement() > 0) {
                return;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            byte[] key = generator.generateKeyPair().getPublic().getEncoded();
            // The length counts everything after its own field. A 91-byte key gives a 103-byte
            // frame with a length of 101. The trailing 8 noise bytes stay zero from allocate.
            s.getOutputStream().write(ByteBuffer.allocate(4 + key.length + 8)
                    .putShort((short) (2 + key.length + 8)).putShort((short) 8).put(key).array());
            // Blocks until the client sends more or closes, so the socket stays open after the
            // reply.
            in.read();
        } catch (Exception e) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        // A delay of 0 stops at once without waiting for open exchanges.
        http.stop(0);
        tcp.close();
    }
}
