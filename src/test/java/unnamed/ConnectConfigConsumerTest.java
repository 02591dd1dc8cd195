/*
 * Checks that ConnectConfigConsumer, given a DNS type through accept, submits a server-list task
 * to the executor and adds its future to the supplied list. The future yields a pair of that type
 * and a server list whose first IM server uses the StandIn's TCP port.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.blankj.utilcode.util.Utils;
import com.dradario.network.ConnectConfigManager;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.netty.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigConsumerTest {
    @Test
    public void acceptSubmitsTheServerListTaskOfTheDnsType() throws Exception {
        // Initialises the blankj Utils with the test application before ConnectConfigManager is
        // used.
        Utils.init(RuntimeEnvironment.getApplication());
        List<Future<Pair<String, IMServerListEntity>>> futures = new ArrayList<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // StandIn is closed at the end of the try block, and the executor is shut down in finally
        // whether or not the assertions pass.
        try (StandIn standIn = new StandIn()) {
            new ConnectConfigConsumer(ConnectConfigManager.getInstance(), futures, executor, "US", new ArrayList<>(), "ccc", true)
                    .accept("dns_cf_txt");
            // get() blocks until the single-thread executor has run the submitted task.
            Pair<String, IMServerListEntity> result = futures.get(0).get();
            assertEquals("dns_cf_txt", result.first);
            assertEquals(standIn.tcp.getLocalPort(), result.second.getImServers().get(0).getPort());
        } finally {
            executor.shutdown();
        }
    }
}
