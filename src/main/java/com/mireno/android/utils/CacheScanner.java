/*
 * Scans the owner's directory once per run: it adds up calculate for each entry, counts the
 * entries, and records each one's last-modified time in the owner's cache before storing the
 * totals in totalSize and fileCount.
 */
package com.mireno.android.utils;

import java.io.File;

/**
 * 统计磁盘缓存目录中的文件大小与数量
 */
class CacheScanner implements Runnable {

    final FileCache.Storage owner;

    CacheScanner(FileCache.Storage owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        int total = 0;
        int count = 0;
        File[] files = owner.directory.listFiles();

        // If listFiles returns null, for example because the directory is missing, the totals keep
        // their earlier values.
        if(files != null){
            for(File file : files){
                total += owner.calculate(file);
                count++;
                owner.cache.put(file, file.lastModified());
            }

            owner.totalSize.set(total);
            owner.fileCount.set(count);
        }
    }
}
