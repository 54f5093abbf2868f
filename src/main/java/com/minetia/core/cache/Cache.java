package com.minetia.core.cache;

import android.util.LruCache;

import java.io.File;

/**
 * Two-level cache: a memory cache bounded by maxSize (in the units of sizeOf, least recently
 * used entries go first) over files in a folder, which the subclass writes and reads.
 */
public abstract class Cache<K, V> {

    private final LruCache<K, V> mMemoryCache;
    private String mFolder;

    public Cache(int maxSize) {
        mMemoryCache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return Cache.this.sizeOf(key, value);
            }
        };
    }

    protected abstract int sizeOf(K key, V value);

    /**
     * Writes the value to its file in getFolder().
     */
    protected abstract void saveValueFile(K key, V value);

    /**
     * Reads the value from its file in getFolder(); null when there is none.
     */
    protected abstract V readValueFile(K key);

    /**
     * The folder is created when missing.
     */
    public void setFolder(String folder) {
        mFolder = folder;
        if (folder != null) {
            new File(folder).mkdirs();
        }
    }

    public String getFolder() {
        return mFolder;
    }

    /**
     * From memory only.
     */
    public V getValueFromCache(K key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * From memory, else from the file, which then is kept in memory too.
     */
    public V getValue(K key) {
        V value = getValueFromCache(key);
        if (value == null && key != null && mFolder != null) {
            value = readValueFile(key);
            put(key, value);
        }
        return value;
    }

    /**
     * Into memory only; a null key or value is ignored.
     */
    public void put(K key, V value) {
        if (key != null && value != null) {
            mMemoryCache.put(key, value);
        }
    }

    /**
     * Into memory and into the file.
     */
    public void putValue(K key, V value) {
        put(key, value);
        if (key != null && value != null && mFolder != null) {
            saveValueFile(key, value);
        }
    }
}
