/*
 * Upload callbacks: polled for cancellation, then told whether the upload succeeded.
 */
package com.cylatec.mv.modules.data.remote.qiniu;

public interface UploadResultInterface {
    // 获取上传状态
    public boolean isCanceled();

    public void onUploadResult(boolean success, String token, String key);
}
