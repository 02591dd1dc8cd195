package unnamed;

import com.dradario.network.ConnectConfigManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Captures connection settings so each DNS type delivered to accept is handed to
 * ConnectConfigManager.submitDnsTask together with them.
 */
public final class ConnectConfigConsumer implements Consumer {
    public final ExecutorService executor;
    public final List futures;
    public final String region;
    public final List dnsErrorList;
    public final String appId;
    public final boolean forceFresh;
    public final ConnectConfigManager manager;

    /**
     * Constructor order differs from field declaration order: futures is the first list and
     * dnsErrorList the second, with region before appId.
     */
    public ConnectConfigConsumer(ConnectConfigManager connectConfigManager, List futures, ExecutorService executorService, String region, List dnsErrorList, String appId, boolean forceFresh) {
        this.manager = connectConfigManager;
        this.futures = futures;
        this.executor = executorService;
        this.region = region;
        this.dnsErrorList = dnsErrorList;
        this.appId = appId;
        this.forceFresh = forceFresh;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Input must be a String; any other type throws ClassCastException.
        this.manager.submitDnsTask(this.futures, this.executor, this.region, this.dnsErrorList, this.appId, this.forceFresh, (String) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
