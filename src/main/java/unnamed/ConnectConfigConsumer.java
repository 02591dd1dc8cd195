package unnamed;

import com.dradario.network.ConnectConfigManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Captures connection settings so each config string delivered to accept is handed to
 * ConnectConfigManager.handleConfigResult together with them.
 */
public final class ConnectConfigConsumer implements Consumer {
    public final ExecutorService executor;
    public final List fallbacks;
    public final String domain;
    public final List candidates;
    public final String sni;
    public final boolean enabled;
    public final ConnectConfigManager manager;

    /**
     * Constructor order differs from field declaration order: fallbacks is the first list and
     * candidates the second, with domain before sni.
     */
    public ConnectConfigConsumer(ConnectConfigManager connectConfigManager, List list, ExecutorService executorService, String str, List list2, String str2, boolean z) {
        this.manager = connectConfigManager;
        this.fallbacks = list;
        this.executor = executorService;
        this.domain = str;
        this.candidates = list2;
        this.sni = str2;
        this.enabled = z;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Input must be a String; any other type throws ClassCastException.
        ConnectConfigManager.handleConfigResult(this.manager, this.fallbacks, this.executor, this.domain, this.candidates, this.sni, this.enabled, (String) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
