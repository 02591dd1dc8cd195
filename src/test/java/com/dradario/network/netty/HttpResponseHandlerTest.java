/*
 * Checks NettyHttpClient.get against StandIn's navigation API and a loopback socket that reads the
 * request and closes. A good request yields status 200 and the server list as body; a missing
 * appId yields 400 with its reason and JSON body; a peer that closes without replying makes get
 * throw an IOException.
 */
package com.dradario.network.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.Utils;
import com.dradario.network.util.ServerConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {
    @Test
    public void getReadsOneResponseAndReportsAClosedConnection() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        try (StandIn standIn = new StandIn(); ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The second argument, 3000, is the timeout handed to the client.
            CustomHttpResponse response = NettyHttpClient.get(ServerConfig.apiUrl() + "/im/servers?appId=a", 3000);
            assertEquals(200, response.getStatusCode());
            assertTrue(response.getBody(), response.getBody().startsWith("{\"imServers\":[{\"ip\":\"" + StandIn.HOST));
            // Without appId the status, reason phrase and body are all kept in the response rather
            // than thrown.
            response = NettyHttpClient.get(ServerConfig.apiUrl() + "/im/servers", 3000);
            assertEquals("400 Bad Request {\"error\":\"appId is required\"}",
                    response.getStatusCode() + " " + response.getReason() + " " + response.getBody());

            // Accepts one connection, reads up to 4096 bytes of the request and closes without
            // writing a byte.
            new Thread(() -> {
                try (Socket socket = closing.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                } catch (IOException ignored) {
                    // the test fails on its own
                }
            }).start();
            try {
                NettyHttpClient.get("http://" + StandIn.HOST + ":" + closing.getLocalPort() + "/", 3000);
                fail();
            } catch (IOException e) {
                // The IOException wraps a cause whose message names the early close.
                assertEquals("Connection closed unexpectedly", e.getCause().getMessage());
            }
        }
    }
}
