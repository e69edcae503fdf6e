package com.ralbezo.core.booklib.cache;

import android.content.Context;

import com.ralbezo.core.booklib.utility.LeDuUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Page data stored on disk, one file per page type and key under the cache's name. An entry expires
 * after the number of hours given when it was stored.
 */
public class IndexDataCache<T> {
    private final File fold;

    public IndexDataCache(Context ctx, String name) {
        fold = new File(ctx.getCacheDir(), name);
    }

    private File GetFile(String pagetype, String oppara) {
        return new File(fold, pagetype + "_" + LeDuUtil.getMD5Str(oppara));
    }

    public void CacheIndexData(String pagetype, String oppara, T data, int hours) {
        fold.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(GetFile(pagetype, oppara)))) {
            out.writeLong(System.currentTimeMillis() + hours * 3600000L);
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is stored, the entry has expired or cannot be read.
     */
    @SuppressWarnings("unchecked")
    public T GetCacheData(String pagetype, String oppara) {
        File file = GetFile(pagetype, oppara);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (in.readLong() < System.currentTimeMillis()) {
                return null;
            }
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
