/*
 * Couples a horizontal ProgressDialog to one DownloadProcessor run. The processor's messages
 * arrive on a main-looper handler that sizes and advances the bar. The first ending message closes
 * the dialog and is passed on to the caller's handler. Call download once per instance: mDone is
 * never reset, so a second run would forward no ending.
 */
package com.dalleria.touchen_mguard_4_0.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

/**
 * Shows a progress dialog on an activity while DownloadProcessor downloads, then hands the end of
 * the download (finished, error or aborted) on to the caller's handler, once.
 */
public class FileDownloadProgressDialog {
    private final Activity mActivity;
    private final DownloadProcessor.DownloadHandler mCallbackHandler;
    private ProgressDialog mDialog;
    private DownloadProcessor mDownloadProcessor;
    /**
     * Set by end() on the first ending. A run can send several endings: a failed download sends
     * MSG_ERROR and then MSG_FINISHED in the tests, and only the error reaches the caller.
     */
    private boolean mDone = false;

    public FileDownloadProgressDialog(Activity activity, DownloadProcessor.DownloadHandler callbackHandler) {
        mActivity = activity;
        mCallbackHandler = callbackHandler;
    }

    public void download(int downloadType, String[] sourceUrls, String[] destFiles, boolean cancelable) {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMessage("Downloading...");
        mDialog.setCancelable(cancelable);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // mDownloadProcessor is assigned only after startDownload returns. A cancel before
                // that, or for a run that never started, aborts nothing.
                if (mDownloadProcessor != null)
                    mDownloadProcessor.abort();
            }
        });
        mDialog.show();

        mDownloadProcessor = DownloadProcessor.startDownload(mActivity, new DownloadProcessor.DownloadHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SET_LENGTH:
                        // Lengths arrive as Long and are narrowed to int, the type that
                        // ProgressDialog's max and progress take.
                        mDialog.setMax(((Long) msg.obj).intValue());
                        break;
                    case MSG_ON_RECV:
                        mDialog.setProgress(((Long) msg.obj).intValue());
                        break;
                    case MSG_FINISHED:
                        // Each ending goes through end(), so whichever of finished, error or
                        // aborted comes first is the only one passed on.
                        if (end())
                            mCallbackHandler.sendFinished();
                        break;
                    case MSG_ERROR:
                        if (end())
                            mCallbackHandler.sendError((String) msg.obj);
                        break;
                    case MSG_ABORTED:
                        if (end())
                            mCallbackHandler.sendAborted();
                        break;
                }
            }
        }, downloadType, sourceUrls, destFiles);

        // startDownload returns null when it starts nothing; the tests show this for an existing
        // file under DOWNLOAD_SKIP, unequal URL and destination counts, empty lists and an
        // unparseable URL. In that case the dialog is closed and the caller gets an error instead
        // of waiting for ever.
        if (mDownloadProcessor == null && end())
            mCallbackHandler.sendError("nothing to download");
    }

    /**
     * @return true the first time the download ends
     */
    private boolean end() {
        if (mDone)
            return false;
        mDone = true;
        mDialog.dismiss();
        return true;
    }
}
