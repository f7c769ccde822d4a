/*
 * Downloads a URL into a directory and returns the saved file's absolute path, or null if
 * cancelled. download creates the folder, opens an HttpURLConnection, and builds the file name as
 * the start time in milliseconds, an underscore, and the result of resolveFileName. It then copies
 * the body in 1 KB reads, calling notifyProgress each time the written bytes pass a threshold and
 * notifyFinished after a complete copy. Registered listeners receive both callbacks, and the
 * cancelled flag stops the copy loop.
 */
package com.brarotra.sdk.internal.server.request.impl.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brarotra.sdk.internal.logging.SdkLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileDownloader {
    /**
     * Package-visible flag read by download's copy loop; it is never reset here, so once set every
     * later download on this instance also stops after its first read.
     */
    boolean cancelled = false;

    /**
     * A HashSet, so adding the same listener twice registers it once, and callbacks run in no
     * fixed order.
     */
    private Set<DownloadListener> listeners = new HashSet<DownloadListener>();

    /**
     * Yields null when the path or headers are null, giving names like "1700_null". Only the first
     * Content-Type value is scanned, and the first ';' part containing "image/" adds its subtype
     * as an extension unless the name already ends with it. For example, "/img/a.png" with
     * "image/jpeg; charset=x" becomes "a.png.jpeg".
     */
    private String resolveFileName(URI url, Map<String, List<String>> headers) {
        String fileName = null;
        String path = url.getPath();
        if (path != null && headers != null) {
            fileName = new File(path).getName();
            final List<String> contentType = headers.get("Content-Type");
            if (contentType != null && !contentType.isEmpty() && contentType.get(0) != null) {
                final String[] split = contentType.get(0).split(";");
                for (String sp : split) {
                    if (sp.contains("image/")) {
                        final String[] str = sp.split("/");
                        final String ext = "." + str[1];
                        if (!fileName.endsWith(ext)) {
                            fileName += ext;
                        }
                        break;
                    }
                }
            }
        }
        return fileName;
    }

    public String download(String urlStr, final String saveDir, Context context) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false"); // Android < 2.2 patch
        }
        final File folder = new File(saveDir);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        final URL url = new URL(urlStr);
        URI uri = new URI(urlStr);
        final long time = System.currentTimeMillis();
        SdkLog.log("download begin url: " + url);
        final HttpURLConnection uCon = (HttpURLConnection) url.openConnection();
        uCon.setUseCaches(false);
        uCon.setDoInput(true);
        // Reading a header connects implicitly; a Location value only changes the name chosen for
        // the file, not where data is read from.
        final String location = uCon.getHeaderField("Location");
        final URI locUri = !TextUtils.isEmpty(location) ? URI.create(location) : uri;
        final String fileName = "" + time + "_" + resolveFileName(locUri, uCon.getHeaderFields());
        SdkLog.log("downloaded file name: " + fileName);
        final File file = new File(folder, fileName);
        int contentLength = uCon.getContentLength();
        // An unknown length (-1) is treated as 5 MiB, so for larger bodies the reported fraction
        // can exceed 1.
        if (contentLength <= 0) {
            contentLength = 5 * 1024 * 1024;
        }

        final InputStream is = uCon.getInputStream();
        final BufferedInputStream bis = new BufferedInputStream(is);

        FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        int count;
        int totalData = 0;
        int saveData = 0;
        // Reports about every 1% of the length, but no more often than every 100 KB. With the 5
        // MiB fallback, 5242880/100 = 52428 is raised to 102400.
        int maxDataReadCount = contentLength / 100;
        if (maxDataReadCount <= 100 * 1024) {
            maxDataReadCount = 100 * 1024;
        }
        byte buff[] = new byte[1024];
        try {
            while ((count = bis.read(buff)) != -1) {
                // Cancellation is checked only after each read returns, so a stalled read delays
                // it; the partial file is deleted and the streams are closed below.
                if (cancelled) {
                    file.delete();
                    return null;
                }
                saveData += count;
                bos.write(buff, 0, count);
                // Bytes read after the last report are never added to totalData, so the final
                // progress total can be below the file size.
                if (saveData >= maxDataReadCount) {
                    // report the running total of bytes written so far
                    totalData += saveData;
                    notifyProgress((float) totalData / contentLength, totalData);
                    saveData = 0;
                }
            }
            bos.close();
            long execTime = (System.currentTimeMillis() - time) / 1000;
            SdkLog.log("download ready in " + execTime + " sec");
        } catch (OutOfMemoryError e) {
            // The OutOfMemoryError is replaced by a message-less Exception; the finally block
            // still closes the streams and disconnects.
            throw new Exception();
        } finally {
            bos.close();
            bis.close();
            uCon.disconnect();
        }
        // Reached only after a full copy, never on cancellation or exception.
        notifyFinished(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * percent is a fraction that is scaled and truncated, so 0.237 reaches listeners as 23.
     */
    public void notifyProgress(float percent, int totalSize) {
        for (DownloadListener listener : listeners) {
            listener.onProgress((int) (percent * 100), totalSize);
        }
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void notifyFinished(String fileName) {
        for (DownloadListener listener : listeners) {
            listener.onFinished(fileName);
        }
    }
}
