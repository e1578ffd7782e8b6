/*
 * Gzip-compresses a string's UTF-8 bytes and restores them, and gives one fixed language code for
 * any context. compress and decompress round-trip any string. decompress returns an empty string
 * for an empty array instead of reading a gzip header from it.
 */
package com.tordazo.lifelineengine;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Player data travels gzip-compressed; the stories ship in English only.
 */
public class Utils {

    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        // Closing the gzip stream writes its trailer into bytes, so the array must be read only
        // after close or the stream would be cut short.
        zip.close();
        return bytes.toByteArray();
    }

    public static String decompress(byte[] data) throws IOException {
        // An empty array has no gzip header, which GZIPInputStream would reject on construction,
        // so it is answered directly.
        if (data.length == 0) {
            return "";
        }
        GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data));
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = zip.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        zip.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String getDefaultLanguage(Context context) {
        // The context is never read, so every caller gets the same code.
        return "en";
    }
}
