package com.androidplus.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for com.androidplus.io.IOUtils. Neither method closes the stream.
 */
public class IOUtils {

    /** 读到流末尾并按charsetName解码；未知编码抛UnsupportedEncodingException */
    public static String toString(InputStream in, String charsetName) throws IOException {
        return new String(toByteArray(in), charsetName);
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
