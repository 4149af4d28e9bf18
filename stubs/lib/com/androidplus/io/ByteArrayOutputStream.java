package com.androidplus.io;

import java.nio.charset.Charset;

/**
 * Stand-in for com.androidplus.io.ByteArrayOutputStream: collects bytes, toString() decodes them as UTF-8.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

    @Override
    public synchronized String toString() {
        return new String(buf, 0, count, Charset.forName("UTF-8"));
    }
}
