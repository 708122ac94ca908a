/*
 * Stand-in for RichEditor's FileUtil (com.yuruiyin.richeditor.utils), written from this project's caller:
 * the kind of an image file, told from its first bytes. It returns the string constants "gif" and
 * "static_image" (callers compare them with ==), or null for anything else or an unreadable file.
 */
package com.yuruiyin.richeditor.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private static final String GIF = "gif";
    private static final String STATIC_IMAGE = "static_image";

    public static String getFileType(String path) {
        byte[] head = new byte[12];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return null;
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return GIF;
        }
        boolean jpeg = n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF;
        boolean png = n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        boolean webp = n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
        boolean bmp = n >= 2 && head[0] == 'B' && head[1] == 'M';
        if (jpeg || png || webp || bmp) {
            return STATIC_IMAGE;
        }
        return null;
    }
}
