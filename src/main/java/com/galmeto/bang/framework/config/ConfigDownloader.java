/*
 * Refreshes the app configuration on a background thread. fetch takes the AppConfig held by
 * SettingManager, or builds one from the cached file, publishes it and starts the thread. run
 * downloads the JSON into app_config.txt and reads it back with readFile. It then parses it into
 * that same AppConfig and publishes it again. Being a Thread, an instance can only be fetched
 * once.
 */
package com.galmeto.bang.framework.config;

import android.content.Context;
import android.os.Process;

import com.galmeto.bang.framework.api.SettingManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigDownloader extends Thread {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(ConfigDownloader.class);
    private static final String TAG = ConfigDownloader.class.getSimpleName();

    private Context context;

    private String configPath;

    private AppConfig appConfig;

    public ConfigDownloader(Context ctx) {
        this.context = ctx;
        configPath = this.context.getCacheDir().getPath() + "/app_config.txt";
    }

    public void fetch() {
        // Publishing before start lets readers use cached or default values while the download
        // runs.
        appConfig = SettingManager.getInstance().getAppConfig();
        if (appConfig == null) {
            appConfig = new AppConfig(context);
        }
        SettingManager.getInstance().setAppConfig(appConfig);
        start();
    }

    @Override
    public void run() {
        HttpURLConnection c = null;
        BufferedOutputStream out = null;

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            StringBuilder urlStr = new StringBuilder(ServerSetting.url("https://config.liveapp.example/conf/android/app.json"));

            URL u = new URL(urlStr.toString());
            c = (HttpURLConnection) u.openConnection();


            InputStream in = new BufferedInputStream(c.getInputStream(), 1024);
            out = new BufferedOutputStream(new FileOutputStream(configPath), 1024);
            int i;

            while ((i = in.read()) != -1) {
                out.write(i);
            }
            out.flush();
            // The stream is closed here so every byte is on disk before the file is read back
            // below.
            out.close();

            File f = new File(configPath);
            if (f.exists()) {
                String localData = readFile(f);
                // parse changes the shared AppConfig in place, so holders of the instance see each
                // new value as soon as it is assigned. The set call then publishes the instance
                // again.
                appConfig.parse(context, localData);
                SettingManager.getInstance().setAppConfig(appConfig);
            } else {
                log.error("download complete but file not exists");
            }

        } catch (Exception e) {
            log.error("Error in configFile - " + e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {

                    log.error(TAG, "Error in downloadBitmap - " + e);
                }
            }
        }

    }


    /**
     * Synchronized on the class so concurrent reads of the cache file by AppConfig and the
     * download thread run one at a time.
     */
    public static synchronized String readFile(File file) {

        log.debug("parseLocalData:" + file.getAbsolutePath());

        StringBuffer buffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));

            String t = null;
            // Lines are joined without separators, which drops line breaks inside the text. A
            // missing or unreadable file gives an empty string.
            while ((t = bufferedReader.readLine()) != null) {
                buffer.append(t);
            }

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        log.debug("buffer = " + buffer);
        return buffer.toString();
    }
}
