// Stand-in for Aria's HttpBuilderTarget (see Aria): a new download of url, tagged keyTag.
package com.arialyy.aria.core.download;

public class HttpBuilderTarget {
    private final DownloadEntity entity;

    HttpBuilderTarget(String url, String keyTag) {
        entity = new DownloadEntity(DownloadReceiver.IDS.incrementAndGet(), url, keyTag);
    }

    public HttpBuilderTarget setFilePath(String filePath) {
        entity.filePath = filePath;
        return this;
    }

    /** Queues the download; returns its id. */
    public long create() {
        DownloadReceiver.ENTITIES.add(entity);
        DownloadReceiver.enqueue(entity);
        return entity.id;
    }
}
