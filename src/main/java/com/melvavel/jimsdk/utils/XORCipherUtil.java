package com.melvavel.jimsdk.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files stored XOR-encrypted with the app's key, named with SUFFIX. */
public final class XORCipherUtil {
    public static final String SUFFIX = ".xor";
    private static final byte[] KEY = "melvavel".getBytes(StandardCharsets.UTF_8);

    private XORCipherUtil() {
    }

    /** Writes the decrypted file beside the encrypted one (the name without SUFFIX); returns its path. */
    public static String decryptFile(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        // The key repeats every KEY.length bytes. XOR undoes itself, so this same loop also
        // encrypts.
        for (int i = 0; i < data.length; i++) data[i] ^= KEY[i % KEY.length];
        // path must end with SUFFIX, since its last SUFFIX.length() characters are cut whatever
        // they are. An existing plain file is overwritten.
        File plain = new File(path.substring(0, path.length() - SUFFIX.length()));
        Files.write(plain.toPath(), data);
        return plain.getPath();
    }
}
