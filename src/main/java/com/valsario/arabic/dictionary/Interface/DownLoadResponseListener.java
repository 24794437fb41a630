/*
 * Download callbacks: success or failure, each tagged by task code and given the target file, plus
 * progress as bytes read against the total content length.
 */
package com.valsario.arabic.dictionary.Interface;

import java.io.File;

public interface DownLoadResponseListener {
    void onDownLoadSuccess(Integer taskCode, File file);
    void onDownLoadFailure(Integer taskCode, File file);
    void onDownLoadProgress(long bytesRead, long contentLength);
}
