/*
 * Stand-in for the Qiniu upload SDK (its server cannot be had here): polled while uploading.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
