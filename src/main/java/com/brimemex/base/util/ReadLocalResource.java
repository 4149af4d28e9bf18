/*
 * Reads a raw resource into a String. getRawResource opens the stream, inputstreamToString copies
 * it byte by byte into a buffer, and the finally block closes the stream whether or not the copy
 * succeeds.
 */
package com.brimemex.base.util;

import android.content.Context;
import android.content.res.Resources;

import com.androidplus.io.ByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class ReadLocalResource {
    private Context mContext;

    public ReadLocalResource(Context context) {
        mContext = context;
    }

    public String getRawResource(int resourceid) {
        Resources rs = mContext.getResources();
        String str = null;
        // With no Resources available, null is returned rather than a String.
        if (rs == null) {
            return str;
        }
        InputStream is = rs.openRawResource(resourceid);
        try {
            str = inputstreamToString(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    private String inputstreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        try {
            // A read error ends the loop, is printed, and the bytes copied so far are still
            // returned.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }
}
