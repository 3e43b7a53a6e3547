// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: bytes written so far of a download.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
