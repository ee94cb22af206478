/*
 * Caches a protos text as a file under external storage and reads it back, falling back to an app
 * asset when the cache yields nothing. readProtos tries the cached file first; on a miss it loads
 * the asset named by WSConfig and writes that text to the cache, so later reads hit the file. The
 * cache file name is the mutable WS_PROTO field, so setWS_PROTO changes which file later reads and
 * writes use.
 */
package com.galmeto.basic.ws.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galmeto.basic.ws.WSConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Built once per instance from the external storage root; writeProtos and readProtos both use
     * this directory.
     */
    private String protoDir = Environment.getExternalStorageDirectory() + "/Galmeto/Basic/cache";
    private String WS_PROTO = "ws.protos";

    public void writeProtos(String protos) {
        writeToFile(protoDir, WS_PROTO, protos);
    }

    public String readProtos(Context context) {
        String protos = readFromFile(protoDir, WS_PROTO);
        // TextUtils.isEmpty treats both a null result from a failed read, such as an absent file,
        // and an empty file as a cache miss.
        if (TextUtils.isEmpty(protos)) {
            protos = readStrFromAssets(context, WSConfig.getInstance().getProtosFileName());
            writeProtos(protos);
        }

        return protos;
    }

    /**
     * The directory tree is created first because FileOutputStream does not create missing
     * parents. An existing file is overwritten, and exceptions are printed and swallowed, so
     * callers get no signal of failure.
     */
    private void writeToFile(String path, String fileName, String content) {
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path, fileName);
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(content.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, read one byte per call, or null when anything
     * throws. A missing file still leaves the directory created behind it.
     */
    private String readFromFile(String path, String fileName) {
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path, fileName);
            FileInputStream inStream = new FileInputStream(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int nextByte = -1;
            while ((nextByte = inStream.read()) != -1) {
                stream.write(nextByte);
            }
            inStream.close();
            return stream.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only IOException is caught, so a missing asset name gives null after the stack trace is
     * printed.
     */
    public String readStrFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getResources().getAssets()
                    .open(fileName);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int nextByte = -1;
            while ((nextByte = in.read()) != -1) {
                stream.write(nextByte);
            }
            in.close();
            return stream.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getWS_PROTO() {
        return WS_PROTO;
    }

    public void setWS_PROTO(String protos) {
        this.WS_PROTO = protos;
    }

}
