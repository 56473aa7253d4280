/*
 * Downloads one URL into a local file on its own thread and reports to a Unity object. The byte
 * count goes to the progress handler after every chunk, and "true" or "false" goes to the
 * completion handler. An existing file is checked against the remote size: it is either reported
 * complete at once or resumed with an HTTP Range request, and it is rewritten from the start when
 * the server does not answer 206. Other threads steer it through the volatile disableDownload flag
 * and the speed limit, which the read loop checks between chunks. Streams and the connection live
 * in fields so that StopDownload, called from run's finally block, can close them.
 */
package com.jaldatra.beyondthewall;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpDownloader extends Thread {
    private String url = "";
    private String gameObject = "";
    private String downLoadProgressHandler = "";
    private String downloadCompleteHandler = "";
    private String filePath = "";
    /**
     * These fields are shared by run and StopDownload, and StopDownload nulls each one after
     * closing it.
     */
    FileOutputStream fos = null;
    HttpURLConnection httpURLConnection = null;
    BufferedOutputStream bos = null;
    BufferedInputStream bis = null;
    /**
     * Set from other threads to end the read loop. Once it is set, neither the loop's result nor
     * the error path sends a completion message.
     */
    private volatile boolean disableDownload = false;
    /**
     * Measured in bytes per millisecond; -1 means no limit.
     */
    private float limitSpeedInBytePerMills = -1f;
    /**
     * Captured once when the class loads, and DO_NOT_VERIFY defers every hostname check to it.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    };

    public void SetSpeedLimit(int kiloBytePerSecond) {
        // Converts KB/s to bytes per millisecond: 100 gives 100 * 1024 / 1000 = 102.4. Zero or a
        // negative value removes the limit.
        if (kiloBytePerSecond > 0) {
            limitSpeedInBytePerMills = ((float) (kiloBytePerSecond * 1024.0)) / 1000.0f;
        } else {
            limitSpeedInBytePerMills = -1f;
        }
    }

    public HttpDownloader(String gameObject, String downLoadProgressHandler, String downloadCompleteHandler, String filePath, String url) {
        this.gameObject = gameObject;
        this.downLoadProgressHandler = downLoadProgressHandler;
        this.downloadCompleteHandler = downloadCompleteHandler;
        this.filePath = filePath;
        this.url = url;
        limitSpeedInBytePerMills = -1f;
    }

    /**
     * Only sets the flag. The running thread exits its loop after the chunk it is reading and
     * cleans up in its own finally block.
     */
    public void DisableDownload() {
        disableDownload = true;
    }

    /**
     * Closes buffered input, buffered output, the file stream and then the connection, in that
     * order. Disconnect runs even if closing the connection's input stream throws. An IOException
     * from an earlier close skips the remaining steps.
     */
    public void StopDownload() {
        disableDownload = true;
        try {
            if (bis != null) {
                bis.close();
            }
            bis = null;
            if (bos != null) {
                bos.close();
            }
            bos = null;
            if (fos != null) {
                fos.close();
            }
            fos = null;
            if (httpURLConnection != null) {
                try {
                    if (httpURLConnection.getInputStream() != null) {
                        httpURLConnection.getInputStream().close();
                    }
                } finally {
                    httpURLConnection.disconnect();
                }
            }
            httpURLConnection = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        URL urlLink = null;
        // Fields are reset at the start, so StopDownload deals only with what this run opens.
        httpURLConnection = null;
        bos = null;
        bis = null;
        try {
            urlLink = new URL(url);
            boolean isHttps = false;
            // The protocol is compared in upper case, so "https" and "HTTPS" both take the HTTPS
            // branch.
            if (urlLink.getProtocol().toUpperCase().equals("HTTPS")) {
                isHttps = true;
                httpURLConnection = (HttpsURLConnection) urlLink.openConnection();
            }else {
                httpURLConnection = (HttpURLConnection)urlLink.openConnection();
            }
            // A read that stalls for 10 seconds throws, which ends up reporting "false".
            httpURLConnection.setReadTimeout(10000);
            long downloadPos = 0;
            File file = new File(filePath);
            boolean append = false;
            //Download it from begining
            if (file.exists() == false) {
                // If a missing parent directory cannot be created, the run ends with no message to
                // Unity, though finally still cleans up.
                if (file.getParentFile().exists() == false) {
                    if (file.getParentFile().mkdirs() == false) {
                        return;
                    }
                }
                // A new empty file, so append stays false and downloadPos stays 0.
                file.createNewFile();
            } else {
                downloadPos = file.length();
                // getContentLength connects implicitly. It returns -1 when the server sends no
                // length, which a local length never equals.
                long remoteFileSize = httpURLConnection.getContentLength();
                // This connection only served to read the size. A fresh one is opened below
                // because request properties cannot be set once a connection is connected.
                httpURLConnection.disconnect();
                // Example: a 5000-byte local file against a 5000-byte remote one is reported
                // complete without any download.
                if (downloadPos == remoteFileSize) {
                    //Tell unity I finish downloading
                    UnityPlayer.UnitySendMessage(gameObject, downLoadProgressHandler, String.valueOf(downloadPos));
                    UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "true");
                    return;
                }
                if(isHttps == true){
                    httpURLConnection = (HttpsURLConnection)urlLink.openConnection();
                }else {
                    httpURLConnection = (HttpURLConnection)urlLink.openConnection();
                }
                // Resume from the end of the partial file; a server that ignores the range sends it all
                httpURLConnection.setRequestProperty("Range", "bytes=" + downloadPos + "-");
                httpURLConnection.connect();
                // A 206 response means the server honoured the range and sends only the tail, so
                // bytes are appended. Any other code means the body is the whole file, so it is
                // rewritten from position 0.
                append = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    downloadPos = 0;
                }
            }
            // When append is false, the existing file is truncated.
            fos = new FileOutputStream(file, append);
            bos = new BufferedOutputStream(fos);
            bis = new BufferedInputStream(httpURLConnection.getInputStream());

            long remoteLength = httpURLConnection.getContentLength();
            // Example: a resumed 3000-byte file with a 2000-byte response gives expectedPos 5000.
            // Without a Content-Length header it is -1, and the end-position check is skipped.
            long expectedPos = remoteLength < 0 ? -1 : downloadPos + remoteLength;
            byte[] buffer = new byte[2048];
            int len = 0;
            int chunkCount = 0;
            long dataTransferInOneSecond = 0;
            long timeElapsed = 0;
            long timeInMillis = System.currentTimeMillis();
            long timeInMillisNow = System.currentTimeMillis();
            // The flag is checked before each read, so a stop takes effect within one 2048-byte
            // chunk or one read timeout.
            while (disableDownload == false && (len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                // Flushing each chunk keeps file.length() in step with downloadPos for the final
                // check.
                bos.flush();
                downloadPos += len;
                // Update the current download progress
                UnityPlayer.UnitySendMessage(gameObject, downLoadProgressHandler, String.valueOf(downloadPos));
                // Each iteration's time covers the read, the write and the Unity message. Any
                // sleep in Limiting falls outside it, because timeInMillis is reset afterwards.
                timeElapsed += (System.currentTimeMillis() - timeInMillis);
                dataTransferInOneSecond += len;
                // If the download takes 10ms or receives 2 pieces of data, check whether the speed is limited
                ++chunkCount;
                if (chunkCount >= 2 || timeElapsed >= 10) {
                    if (limitSpeedInBytePerMills > 0) {
                        Limiting(timeElapsed, dataTransferInOneSecond);
                    }
                    // The window counters restart whether or not a limit is set, so a newly set
                    // limit measures from the next window.
                    chunkCount = 0;
                    timeElapsed = 0;
                    dataTransferInOneSecond = 0;
                }
                timeInMillis = System.currentTimeMillis();
            }
            // check for completion
            if (file.length() == downloadPos && (expectedPos < 0 || downloadPos == expectedPos) && disableDownload == false) {
                // Success needs the file length to match the bytes counted and, when the server
                // gave a length, to match the expected end position.
                UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "true");
            } else if (disableDownload == false) {
                UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a timeout or an error status from getInputStream, reports
            // "false" unless disableDownload was set.
            if (disableDownload == false) {
                UnityPlayer.UnitySendMessage(gameObject, downloadCompleteHandler, "false");
            }
        } finally {
            // Runs on every exit path, including the early returns, so whatever this run opened is
            // closed.
            StopDownload();
        }
    }

    /**
     * Sleeps long enough for the window to average out to the limit. Example: with a limit of
     * 102.4 bytes/ms, 4096 bytes in 5 ms is 819.2 bytes/ms, so it sleeps (int)(4096 / 102.4) - 5 =
     * 35 ms, stretching the window to 40 ms.
     */
    private void Limiting(long timeElapsed, long data) {
        if (limitSpeedInBytePerMills > 0 && data > 0) {
            // A window under 1 ms counts as over the limit, which also avoids dividing by zero.
            if (timeElapsed < 1 || (((float) data / timeElapsed) > limitSpeedInBytePerMills)) {
                long timeRequired = (int) (data / limitSpeedInBytePerMills) - timeElapsed;
                if (timeRequired > 0) {
                    try {
                        Thread.sleep(timeRequired);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the default socket factory for every later HttpsURLConnection in the process, not
     * only this class's. If setup fails, the exception is printed and the previous factory stays.
     */
    public static void trustAllHosts() {
        // Install the platform's trust managers as the default SSL socket factory
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
