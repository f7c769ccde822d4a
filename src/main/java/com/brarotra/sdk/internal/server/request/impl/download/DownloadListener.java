/*
 * Callbacks a download reports through: progress as percent and bytes, then the saved path.
 */
package com.brarotra.sdk.internal.server.request.impl.download;

public interface DownloadListener {
    void onProgress(int percent, int bytes);

    void onFinished(String path);
}
