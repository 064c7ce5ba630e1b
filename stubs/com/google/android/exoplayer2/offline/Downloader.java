// Stand-in for ExoPlayer 2.7 (not served): a downloader and its progress listener.
package com.google.android.exoplayer2.offline;

import java.io.IOException;

public interface Downloader {
    interface ProgressListener {
        void onDownloadProgress(Downloader downloader, float downloadPercentage, long downloadedBytes);
    }

    void download(ProgressListener listener) throws IOException, InterruptedException;
}
