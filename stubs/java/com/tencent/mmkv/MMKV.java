// Stand-in for MMKV (com.tencent:mmkv), whose store is native-only: a pure-Java key-value store with
// the members the app calls. Each store is a properties file <files dir>/mmkv/<id>, held in memory
// once read.
package com.tencent.mmkv;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static final Map<String, MMKV> STORES = new HashMap<>();
    private final File file;
    private Properties values;

    private MMKV(File file) {
        this.file = file;
    }

    /**
     * Needs no MMKV.initialize() call here, unlike MMKV, which throws IllegalStateException when
     * mmkvWithID comes before it.
     */
    public static synchronized MMKV mmkvWithID(String mmapID) {
        File file = new File(new File(Utils.getApp().getFilesDir(), "mmkv"), mmapID);
        return STORES.computeIfAbsent(file.getPath(), path -> new MMKV(file));
    }

    public synchronized MMKV putString(String key, String value) {
        values().setProperty(key, value);
        save();
        return this;
    }

    public synchronized String getString(String key, String defaultValue) {
        return values().getProperty(key, defaultValue);
    }

    public synchronized MMKV remove(String key) {
        values().remove(key);
        save();
        return this;
    }

    public synchronized void clearAll() {
        values = new Properties();
        save();
    }

    /** Drops the values held in memory; they are read from the file again when next needed. */
    public synchronized void clearMemoryCache() {
        values = null;
    }

    private Properties values() {
        if (values == null) {
            values = new Properties();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return values;
    }

    private void save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
