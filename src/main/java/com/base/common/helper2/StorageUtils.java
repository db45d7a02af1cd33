/*
 * Reports the bytes free on the data partition by reading block counts out of a StatFs instance,
 * logging either the size or the exception through Logger.
 */
package com.base.common.helper2;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Field;

public class StorageUtils{
    public static long getDataDirAvailableBytes() {
        return getAvailableBytes(Environment.getDataDirectory());
    }

    // Reads the hidden stat fields of StatFs through reflection; returns 0 when they are not available.
    private static long getAvailableBytes(File file) {
        StatFs stat = new StatFs(file.getPath());
        long size = 0;
        try {
            Field stat_field = StatFs.class.getDeclaredField("mStat");
            stat_field.setAccessible(true);
            Object stats = stat_field.get(stat);
            Field avail_field = stats.getClass().getDeclaredField("f_bavail");
            Field bzise_field = stats.getClass().getDeclaredField("f_bsize");
            long f_bavail = avail_field.getLong(stats);
            long f_bsiz = bzise_field.getLong(stats);
            // This multiplies available blocks by block size: 1,000,000 free blocks of 4096 bytes
            // give 4,096,000,000 bytes. Both values are longs, so the product does not wrap as an
            // int would.
            long action =  f_bavail * f_bsiz;
            size = action;
            Logger.logDebug("StorageUtils","mStat size " + size);
        } catch (Exception e) {
            Logger.logDebug("StorageUtils","Exception " + e.toString());
        }
        return size;
    }
}
