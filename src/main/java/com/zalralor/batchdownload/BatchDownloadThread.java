/*
 * Runs a given batch-download Runnable on its own thread, under a fixed name built by
 * StringHelper.
 */
package com.zalralor.batchdownload;

import com.zalralor.helpers.StringHelper;

public class BatchDownloadThread extends Thread {

    public BatchDownloadThread(Runnable batchDownload) {
        super(batchDownload, StringHelper.build("BatchDownloadThread.runTransactions()"));
    }

}
