/*
 * Callbacks for storage scans and cleans: per-item calls report caches with sizes, files and
 * pictures, and the Done calls mark the end of each pass.
 */
package com.elmeza.cleaner.security;

import java.io.File;

/**
 * Where a storage scan or clean reports what it finds and does.
 */
public interface CleanProxy {
    void ScanCacheCallBack(String path, long cacheSize);

    void ScanDelFileCallBack(File file);

    void ScanPicCallBack(File file);

    void ScanFileDone();

    void ScanPicDone();

    void ScanFileCallBack(File file, String extString);

    void CacheCleanDone();

    void ScanDelDone();

    void SoftTotal(int softCount);
}
