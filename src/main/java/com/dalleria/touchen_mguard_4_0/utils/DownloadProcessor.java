/*
 * Runs a batch of HTTP or HTTPS downloads on its own thread, resuming partial files with Range
 * requests and reporting progress to a DownloadHandler. startDownload pairs URLs with destination
 * paths by index, leaves out existing files unless the mode is overwrite or append, and starts the
 * thread. run then passes each Download to download in order and ends with one aborted or finished
 * message. In overwrite mode the old file is backed up first and restored by abortCleanup when the
 * item fails. abort only sets the shared volatile flag, which the loops poll, so a stop takes
 * effect after the current read returns.
 */
package com.dalleria.touchen_mguard_4_0.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class DownloadProcessor extends Thread {
    private static final String TAG = DownloadProcessor.class.getSimpleName();

    /**
     * Values for Download.downloadType. Skip leaves existing destinations out of the batch,
     * overwrite backs up and replaces the file, and append resumes from the file's current length.
     */
    public static final int DOWNLOAD_SKIP = 0;
    public static final int DOWNLOAD_OVERWRITE = 1;
    public static final int DOWNLOAD_APPEND = 2;

    private Download mDownloads[];
    private DownloadHandler mHandler;
    /**
     * Volatile so that a write from abort on another thread is seen by the download thread's
     * loops.
     */
    protected volatile boolean mStopped = false;

    public DownloadProcessor(Download dls[], DownloadHandler handler) {
        mDownloads = dls;
        mHandler = handler;
    }

    /**
     * run
     */
    public void run() {

        // Items run one after another; once mStopped is set the remaining items are passed over.
        // After a successful overwrite the backup is still on disk, so it is deleted here; restore
        // has already removed it after a failure.
        for (Download d : mDownloads) {
            if (!mStopped) {
                download(d);

                if (DOWNLOAD_OVERWRITE == d.downloadType) {
                    if (d.backup != null && d.backup.exists())
                        d.backup.delete();
                }
            }
        }
        // Exactly one terminal message per run: aborted if a stop was requested, otherwise
        // finished, even when some items reported errors.
        if (mStopped) {
            if (mHandler != null)
                mHandler.sendAborted();
        } else {
            if (mHandler != null)
                mHandler.sendFinished();
        }
    }

    /**
     * download
     *
     * @param d
     */
    public void download(Download d) {
        // Handler messages are suppressed once mStopped is set. Otherwise each item ends with
        // sendDownloaded on completion, or sendError on a bad status, a missing connection or an
        // exception.
        Log.d(TAG, "downloadImage: " + d.url.toString());

        InputStream in = null;
        RandomAccessFile out = null;
        HttpURLConnection conn = null;
        try {
            URL url = d.url;
            conn = getConnection(url);
            if (conn != null) {
                // Overwrite mode deletes the file after backing it up, so the length read next is
                // 0 and the whole file is requested again.
                if (DOWNLOAD_OVERWRITE == d.downloadType) {
                    d.backup();
                    d.getDestination().delete();
                }
                // An existing partial file resumes from its size: with 5000 bytes on disk the
                // request carries "Range: bytes=5000-".
                long offset = d.getDestination().length();
                if (offset > 0)
                    conn.setRequestProperty("Range", "bytes=" + offset + '-');
                // These settings must come before getResponseCode, which opens the connection.
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);

                int resultCode = conn.getResponseCode();

                if ((resultCode != HttpURLConnection.HTTP_OK)
                        && (resultCode != HttpURLConnection.HTTP_PARTIAL)) {
                    if (!mStopped) {
                        // 416 means the requested start lies at or past the end. A fresh request
                        // reads the full length, and if it equals the local size (e.g. both 5000)
                        // the file counts as already complete and is kept.
                        if (resultCode == 416) { // if file exist already
                            HttpURLConnection connTemp = getConnection(url);

                            int contentLength = connTemp.getContentLength();
                            connTemp.disconnect();
                            if (offset == contentLength) {
                                if (!mStopped) {
                                    if (mHandler != null) mHandler.sendDownloaded(d);
                                }
                            } else {
                                String message = "conn.getResponseCode() : " + resultCode;
                                if (!mStopped) {
                                    if (mHandler != null) mHandler.sendError(message);
                                }
                                Log.d(TAG, message);
                            }
                        } else {
                            // Any other failing status restores, keeps or deletes the destination,
                            // depending on the mode, before the error is reported.
                            d.abortCleanup();
                            String message = "conn.getResponseCode() : " + resultCode;
                            if (!mStopped) {
                                if (mHandler != null)
                                    mHandler.sendError(message);
                            }
                            Log.d(TAG, message);
                        }
                    }
                } else {
                    /*
                     * now set the start to the end of the download
                     * to the end of the file
                     */

                    if (resultCode == HttpURLConnection.HTTP_OK)
                        offset = 0; // the server ignored the Range and sends the whole file
                    // With 206 the content length covers only the remaining bytes, so the total
                    // adds the offset: 5000 on disk plus 3000 remaining gives 8000.
                    long len = offset;

                    len += conn.getContentLength();

                    // getContentLength returns -1 when the length is unknown, so with offset 0 no
                    // length message is sent.
                    if (len >= 0) {
                        if (!mStopped) {
                            if (mHandler != null) mHandler.sendSetLength(len);
                        }
                    }
                    in = conn.getInputStream();
                    // "rw" creates the file if it is absent and keeps its existing bytes, which is
                    // why the write position is moved to the offset before appending.
                    out = new RandomAccessFile(d.getDestination().getAbsolutePath(), "rw");

                    // The first progress report equals the bytes already on disk, so the progress
                    // display starts at the resumed position.
                    if (offset > 0) {
                        if (!mStopped) {
                            if (mHandler != null) mHandler.sendOnRecv(offset);
                        }
                        out.seek(offset);
                    }
                    byte b[] = new byte[2048];
                    int n = 0;

                    long bytes = offset;
                    // The stop flag is checked before each read of up to 2048 bytes. The running
                    // count starts at the offset, so it stays on the same scale as the reported
                    // length.
                    while (!mStopped && (n = in.read(b)) >= 0) {
                        bytes += n;
                        if (!mStopped) {
                            if (mHandler != null) mHandler.sendOnRecv(bytes);
                        }
                        out.write(b, 0, n);
                    }
                    // Reaching this point without a stop means the loop ended at end of stream, so
                    // the file is complete.
                    if (!mStopped) {
                        if (mHandler != null) mHandler.sendDownloaded(d);
                    }
                }
                conn.disconnect();
            } else if (!mStopped) {
                if (mHandler != null) mHandler.sendError("no connection : " + d.url);
            }
        } catch (Exception ex) {
            // Cleanup here runs only when no stop was requested. A stopped item is cleaned up in
            // finally instead, so it is not handled twice.
            if (conn != null) conn.disconnect();
            if (!mStopped) {
                d.abortCleanup();
                if (mHandler != null) mHandler.sendError(ex.getLocalizedMessage());
                Log.d(TAG, "Unexpected error : " + ex);
                ex.printStackTrace();
            }
        } finally {
            // Errors while closing the input are ignored. A failure closing the output is reported
            // and returns early, which skips the stop cleanup below.
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
                if (!mStopped) {
                    if (mHandler != null)
                        mHandler.sendError("Error writing output: " + ex.getLocalizedMessage());
                }
                return;
            }
            // A stop during the read loop leaves a partial file, which abortCleanup restores,
            // keeps or deletes according to the mode.
            if (mStopped) {
                d.abortCleanup();
            }
        }
    }

    /**
     * Chooses the connection type by a case-insensitive check of the scheme. HTTPS connections get
     * this class's hostname verifier and socket factory; an IOException while opening is only
     * printed and yields null.
     */
    private static HttpURLConnection getConnection(URL url) {
        if (url == null) return null;
        HttpURLConnection conn = null;
        try {
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                https.setSSLSocketFactory(getSystemTrustSocketFactory());
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * startDownloadPrestUrl
     *
     * @param context
     * @param folderPath
     * @param fileNames
     * @param downFolderPath
     * @param downFileNames
     */
    public static DownloadProcessor startDownloadPrestUrl(Context context, DownloadHandler cbHandler, int downloadType,
                                                          String folderPath, String[] fileNames, String downFolderPath, String[] downFileNames) {
        // Joins each folder and name with "/" before delegating: "/sdcard/x" with ["a.bin"] gives
        // "/sdcard/x/a.bin". URLs and destination paths are built the same way.
        return startDownload(context, cbHandler, downloadType, inFolder(folderPath, fileNames), inFolder(downFolderPath, downFileNames));
    }

    /**
     * A null name array gives null, which startDownload then rejects.
     */
    private static String[] inFolder(String folderPath, String[] names) {
        if (names == null)
            return null;
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++)
            paths[i] = folderPath + "/" + names[i];
        return paths;
    }

    /**
     * Returns null without starting a thread when either array is null or empty, when their
     * lengths differ, or when every destination is left out. A malformed URL throws
     * MalformedURLException, an IOException, which drops the whole batch.
     */
    public static DownloadProcessor startDownload(Context context, DownloadHandler cbHandler, int downloadType, String[] sourceUrls, String[] destFiles) {
        DownloadProcessor downloadProcessor = null;
        if (sourceUrls == null || sourceUrls.length == 0) {
            Log.d(TAG, "downloadFile (sourceUrls is null)");
            return downloadProcessor;
        }

        if (destFiles == null || destFiles.length < 1) {
            Log.d(TAG, "downloadFile (destFiles is null)");
            return downloadProcessor;
        } else {
            if (sourceUrls.length != destFiles.length) {
                Log.d(TAG, "downloadFile (item count mismatch)");
                return downloadProcessor;
            } else {
                try {
                    ArrayList<Download> downItemList = new ArrayList<>();

                    for (int i = 0; i < destFiles.length; i++) {
                        Log.d(TAG, "destFiles : " + destFiles[i]);
                        File dest = new File(destFiles[i]);
                        // An existing file is left out for any mode value other than overwrite or
                        // append, not only DOWNLOAD_SKIP.
                        if (dest.exists() && DOWNLOAD_OVERWRITE != downloadType && DOWNLOAD_APPEND != downloadType) {
                            Log.d(TAG, "downloadfile : file(" + destFiles[i] + ") is already exists. DOWNLOAD_SKIP");
                            continue;
                        } else {
                            Download downItem = new Download(new URL(sourceUrls[i]), dest, downloadType);
                            downItemList.add(downItem);
                        }
                    }

                    int downloadItemCount = downItemList.size();
                    if (downloadItemCount > 0) {
                        Download[] downloadItems = downItemList.toArray(new Download[0]);
                        downloadProcessor = new DownloadProcessor(downloadItems, cbHandler);
                        downloadProcessor.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return downloadProcessor;
            }
        }
    }

    // http over ssl
    private static SSLSocketFactory getSystemTrustSocketFactory() {
        // Builds a TLS context around AllowAllX509TrustManager and returns its socket factory, or
        // null if setup throws.
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManager[] trustManagers = new TrustManager[]{new AllowAllX509TrustManager(null)};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslSocketFactory;
    }

    /**
     * Looks up HttpsURLConnection's default verifier on every check, so a later change to that
     * default also applies here.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Accepts only a hostname exactly equal to the host of the URL given at construction; a null
     * hostname is rejected.
     */
    public static class InnerHostnameVerifier implements HostnameVerifier {
        private URL url;
        public InnerHostnameVerifier(URL url) {
            this.url = url;
        }
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (hostname != null && hostname.equals(url.getHost())) {
                return true;
            } else {
                Log.d(TAG, "InnerHostnameVerifier miss matching : " + hostname + ", " + url.getHost());
                return false;
            }
        }
    }

    /**
     * Sends one request and returns true only for status 200 or 206. Any exception, including a
     * malformed URL, gives false, and the connection is always disconnected.
     */
    public static boolean checkDownloadable(String downloadUrl) {
        boolean isDownloadable = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadUrl);
            conn = getConnection(url);
            if (conn != null) {
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                int resultCode = conn.getResponseCode();

                if ((resultCode == HttpURLConnection.HTTP_OK)
                        || (resultCode == HttpURLConnection.HTTP_PARTIAL)) {
                    isDownloadable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return isDownloadable;
    }

    /**
     * Counts the items handed to the thread, which excludes those left out at start; returns 0
     * when the array is null.
     */
    public int getDownloadCount() {
        int count = 0;
        if (mDownloads != null)
            count = mDownloads.length;
        return count;
    }

    /**
     * Only sets the flag. The thread finishes its current read, cleans up the item and sends
     * aborted.
     */
    public void abort() {
        mStopped = true;
    }

    /**
     * Holds one URL and its destination. If dst is an existing directory, the local file name
     * comes from the URL's last path segment.
     */
    public static class Download {
        public File dst; // 타겟 디렉토리
        public URL url; //  다운로드 URL
        public String name; // 로컬에 만들어지는 이름(디렉토리가 아닌경우, 다운로드할 이름과 다를 수 있음)
        public boolean directory;
        public long length;

        public File backup;  // tmp backup for file
        public int downloadType;

        public Download(URL url, File dst, int downloadType) {

            Log.d(TAG, "Download URL : " + url.toString());
            Log.d(TAG, "Download FILE : " + dst.getAbsolutePath());

            this.url = url;
            this.dst = dst;
            this.downloadType = downloadType;

            // Rebuilds the parent path from all segments except the last: "/data/x/a.bin" splits
            // into "", "data", "x", "a.bin" and rejoins as "/data/x", which mkdirs then creates if
            // it is missing.
            String pathHeader = "";
            String[] folderPathArr = dst.getAbsolutePath().split(File.separator);
            int loop_size = folderPathArr.length;
            if (folderPathArr.length > 0) {
                loop_size = folderPathArr.length - 1;
            }
            for (int cnt = 0; cnt < loop_size; cnt++) {
                if (cnt == 0) pathHeader = folderPathArr[cnt];
                else pathHeader = pathHeader + File.separator + folderPathArr[cnt];
            }
            File checkFolder = new File(pathHeader);
            if (!checkFolder.exists()) {
                checkFolder.mkdirs();
            }

            // 디렉토리?
            this.directory = dst.isDirectory();
            // directory is true only if dst already exists as a directory at construction. A URL
            // path "/files/a.bin" yields name "a.bin", while an empty path leaves name null.
            if (directory) {
                String []urlPart = url.getPath().split(File.separator);
                int end = urlPart.length;
                if (end > 0)
                    end = end - 1;
                String fname = end < urlPart.length ? urlPart[end] : "";
                if (fname.length() > 0)
                    name = fname;
            }
        }

        /**
         * In directory mode the destination is dst joined with name; otherwise it is dst itself.
         */
        public File getDestination() {
            File f = null;
            if (directory)
                f = new File(dst.getAbsolutePath() +File.separator + name);
            else
                f = dst;
            return f;
        }

        /**
         * The mode decides cleanup: overwrite restores the backup, append keeps the partial data,
         * and any other mode deletes the destination.
         */
        public void abortCleanup() {
            if (downloadType == DOWNLOAD_OVERWRITE) {
                restore();
            }
            else if (downloadType == DOWNLOAD_APPEND) {
                // do nothing...
            }
            else {
                getDestination().delete();
            }
        }

        /**
         * Copies the existing destination to a temp file before it is overwritten. On failure the
         * partial copy is deleted and the exception is rethrown to download's catch, which reports
         * it.
         */
        public void backup() throws IOException {
            try {
                if ( getDestination()!=null && getDestination().exists() ) {
                    Log.d(TAG, "backup - file name : " + getDestination().getName() + ", file size : " + getDestination().length());

                    this.backup = File.createTempFile(getDestination().getName(), ".backup");
                    // util Copy function
                    Util.copy(getDestination(), this.backup);
                    this.backup.deleteOnExit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.backup != null)
                    this.backup.delete(); // a part copy is never restored over the original
                throw e;
            }
        }

        /**
         * Copies the backup back over the destination, then deletes the backup. Errors are only
         * printed, and in that case the backup stays on disk.
         */
        public void restore() {
            try {
                if ( this.backup != null && this.backup.exists() ) {
                    Log.d(TAG, "restore - file name : " + this.backup.getName() + ", file size : " + this.backup.length());

                    getDestination().createNewFile();
                    // util Copy function
                    Util.copy(this.backup, getDestination());
                    this.backup.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers progress to the thread of the handler's Looper; the no-argument constructor uses
     * the creating thread's Looper. The length and progress messages carry a Long in obj, errors
     * carry a String, and downloaded messages carry the Download.
     */
    public static class DownloadHandler extends Handler {

        public static final int MSG_SET_LENGTH = 0;

        public static final int MSG_ON_RECV = 1;

        public static final int MSG_FINISHED = 2;

        public static final int MSG_ERROR = 3;

        public static final int MSG_ABORTED = 4;

        public static final int MSG_DOWNLOADED = 5;

        public DownloadHandler() {
        }

        public DownloadHandler(Looper l) {
            super(l);
        }

        public void sendSetLength(long length) {
            sendMessage(obtainMessage(MSG_SET_LENGTH, length));
        }

        public void sendOnRecv(long recvd) {
            sendMessage(obtainMessage(MSG_ON_RECV, recvd));
        }

        public void sendFinished() {
            sendMessage(obtainMessage(MSG_FINISHED));
        }

        public void sendError(String errmsg) {
            sendMessage(obtainMessage(MSG_ERROR, errmsg));
        }

        public void sendAborted() {
            sendMessage(obtainMessage(MSG_ABORTED));
        }

        public void sendDownloaded(Download download) {
            sendMessage(obtainMessage(MSG_DOWNLOADED, download));
        }
    }

}
