// Stand-in for Aria (com.arialyy.aria:core, not served): HTTP downloads to a file, with stop, resume
// (an HTTP Range request) and cancel; events go to the registered objects' listener proxies.
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
