package com.dradario.network.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.race.RaceWithTcp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimplifiedKeyExchangeHandlerTest {
    @Test
    public void answeredKeyExchangeWinsTheRaceAndASilentServerTimesOut() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        try (StandIn standIn = new StandIn(); ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String answering = StandIn.HOST + ":" + standIn.tcp.getLocalPort();
            String quiet = StandIn.HOST + ":" + silent.getLocalPort();
            ConnectErrorEntity error = new ConnectErrorEntity();
            assertEquals(answering, new RaceWithTcp("a", servers(quiet, answering), error).race().getUrl());
            try {
                new RaceWithTcp("a", servers(quiet), error).race();
                fail();
            } catch (ExecutionException e) {
                assertEquals("[" + quiet + ": java.io.IOException: key exchange with " + quiet
                        + " failed: java.lang.RuntimeException: Key exchange timeout after 3000ms]", error.getTcpFailure().toString());
            }
        }
    }

    private static IMServerListEntity servers(String... hostPorts) {
        StringBuilder json = new StringBuilder();
        for (String hostPort : hostPorts) {
            String[] parts = hostPort.split(":");
            json.append(json.length() == 0 ? "" : ",").append("{\"ip\":\"").append(parts[0])
                    .append("\",\"port\":").append(parts[1]).append(",\"active\":true}");
        }
        return GsonUtils.fromJson("{\"imServers\":[" + json + "]}", IMServerListEntity.class);
    }
}
