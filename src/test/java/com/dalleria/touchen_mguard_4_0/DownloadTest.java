/*
 * Tests the download paths: the store version check and agent install through MDMAPI, the
 * OneGuardInstaller activity, and DownloadProcessor used directly. The direct tests cover its
 * skip, append and overwrite types, failures, abort and the preset-URL form. Recorder keeps the
 * message codes a run sends, in order. A run counts as ended on MSG_FINISHED or MSG_ABORTED,
 * because an error is followed by MSG_FINISHED. Files are served from the base class's temporary
 * server folder and written to temporary files or the activity's external files folder.
 */
package com.dalleria.touchen_mguard_4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.dalleria.touchen_mguard_4_0.utils.DownloadProcessor;
import com.example.stubs.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadTest extends AgentTestBase {

    /** Records the download's messages on the main looper. */
    static class Recorder extends DownloadProcessor.DownloadHandler {
        /**
         * Filled on the main looper in arrival order, so the asserts can compare exact sequences.
         */
        final List<Integer> messages = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }

        /**
         * MSG_ERROR is not an end: the failure tests show it followed by MSG_FINISHED, so waiting
         * only for it would assert before the run has stopped.
         */
        boolean ended() {
            return messages.contains(MSG_FINISHED) || messages.contains(MSG_ABORTED);
        }
    }

    /**
     * An activity is needed because the store check and agent install save into its external files
     * folder and start the installer from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Serves "host v2" as Host.apk and lists it in the store at version "2", which these tests
     * treat as newer than the installed host. It then initialises and runs the check with download
     * on. appName becomes the saved file's name and the installer's appName.
     */
    private Answer checkLatest(String appName) throws Exception {
        Files.write(new File(serverFolder, "Host.apk").toPath(), "host v2".getBytes());
        device.agent.store.put(device.app.getPackageName(), new String[] {"2", appName, server.url() + "/Host.apk"});
        init();
        Answer answer = new Answer();
        api.RS_MDM_CheckLatestStoreApp(device.app.getPackageName(), answer, activity, true);
        return await(answer);
    }

    @Test
    public void checkLatestStoreAppDownloadsAndInstallsANewerApp() throws Exception {
        assertEquals(0, (int) checkLatest("Host").code);
        assertEquals("host v2", read(new File(activity.getExternalFilesDir(null), "Host.apk")));
        // After the download, the next activity started from the test activity is
        // OneGuardInstaller, carrying the app name.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneGuardInstaller.class.getName(), install.getComponent().getClassName());
        assertEquals("Host", install.getStringExtra("appName"));
    }

    @Test
    public void checkLatestStoreAppAnswersWithoutDownloading() {
        device.agent.store.put(device.app.getPackageName(), new String[] {"0", "Host", server.url() + "/Host.apk"});
        // Before Init the call returns -10000 at once, so no answer needs waiting for.
        assertEquals(-10000, api.RS_MDM_CheckLatestStoreApp(device.app.getPackageName(), new Answer(), activity, true));
        init();
        Answer latest = new Answer();
        // Version "0" counts as up to date: the call returns 0 and the listener later answers 0.
        assertEquals(0, api.RS_MDM_CheckLatestStoreApp(device.app.getPackageName(), latest, activity, true));
        assertEquals(0, (int) await(latest).code);

        // The store keeps this same array, so setting its first element makes the next check see
        // version "2".
        device.agent.store.get(device.app.getPackageName())[0] = "2";
        Answer outdated = new Answer();
        // With false, an outdated app is only reported as -202: nothing is downloaded and no
        // installer starts.
        api.RS_MDM_CheckLatestStoreApp(device.app.getPackageName(), outdated, activity, false);
        assertEquals(-202, (int) await(outdated).code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkLatestStoreAppFailsOnUnreadableAnswerOrEscapingName() throws Exception {
        // the agent stand-in does not escape the app name, so a quote breaks its JSON
        assertEquals(-1, (int) checkLatest("Ho\"st").code);
        // A name with a path step is refused with -1 rather than saved as Host.apk one folder
        // above the external files folder, which the next assert checks.
        assertEquals(-1, (int) checkLatest("../Host").code);
        assertFalse(new File(activity.getExternalFilesDir(null).getParentFile(), "Host.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkDownloadableAsksTheServer() {
        Answer empty = new Answer();
        // An empty URL is refused synchronously with -10001, so no await is needed.
        api.RS_MDM_CheckDownloadable("", empty);
        assertEquals(-10001, (int) empty.code);

        Answer found = new Answer();
        // The server root answers 0 and a missing path answers -1.
        api.RS_MDM_CheckDownloadable(server.url(), found);
        assertEquals(0, (int) await(found).code);

        Answer missing = new Answer();
        api.RS_MDM_CheckDownloadable(server.url() + "/none", missing);
        assertEquals(-1, (int) await(missing).code);
    }

    @Test
    public void installAgentDownloadsAndStartsTheInstaller() throws Exception {
        final Boolean[] completed = {null};
        MDMAPI.FileDownloadProgressListener listener = new MDMAPI.FileDownloadProgressListener() {
            public void onCompleted() {
                completed[0] = true;
            }

            public void onFailed() {
                completed[0] = false;
            }
        };
        api.RS_MDM_InstallAgent(activity, listener);
        // Before Init the listener is told onFailed synchronously.
        assertFalse(completed[0]);

        init();
        completed[0] = null;
        api.RS_MDM_InstallAgent(activity, listener);
        Device.idleUntil(() -> completed[0] != null);
        assertTrue(completed[0]);
        // The agent is saved as mGuard.apk in the activity's external files folder and handed to
        // the installer under the name mGuard.
        assertEquals("agent apk", read(new File(activity.getExternalFilesDir(null), "mGuard.apk")));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("mGuard", install.getStringExtra("appName"));

        // a failed download is reported once, and nothing is installed
        new File(serverFolder, "all/files/androidDownloadAgent.do").delete();
        final List<Boolean> results = new ArrayList<>();
        api.RS_MDM_InstallAgent(activity, new MDMAPI.FileDownloadProgressListener() {
            public void onCompleted() {
                results.add(true);
            }

            public void onFailed() {
                results.add(false);
            }
        });
        Device.idleUntil(() -> !results.isEmpty());
        // The sleep and the extra idle give a second, late callback time to arrive before the
        // assert that only one failure was reported.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneGuardInstallerStartsTheInstallIntentAndCloses() {
        Intent intent = new Intent(device.app, OneGuardInstaller.class).putExtra("appName", "mGuard");
        // create() alone runs onCreate. With no authorities extra, the install intent carries a
        // file Uri.
        ActivityController<OneGuardInstaller> controller = Robolectric.buildActivity(OneGuardInstaller.class, intent).create();
        Intent install = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(device.app.getExternalFilesDir(null), "mGuard.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer activity finishes itself right after starting the install intent.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void downloadTypesSkipOverwriteAndAppend() throws Exception {
        File dest = tmp.newFile();
        String[] urls = {server.url() + "/all/files/androidDownloadAgent.do"};
        String[] dests = {dest.getPath()};
        Files.write(dest.toPath(), "agent".getBytes());
        // DOWNLOAD_SKIP with an existing destination returns null: no download starts and the
        // handler gets nothing.
        assertNull(DownloadProcessor.startDownload(device.app, new Recorder(), DownloadProcessor.DOWNLOAD_SKIP, urls, dests));

        Recorder append = new Recorder();
        DownloadProcessor.startDownload(device.app, append, DownloadProcessor.DOWNLOAD_APPEND, urls, dests);
        Device.idleUntil(append::ended);
        // dest already holds the 5 bytes "agent", so append resumes at byte 5 and adds " apk",
        // giving the full 9-byte "agent apk".
        assertEquals("agent apk", read(dest));

        // a server that can't resume sends the whole file, which replaces the part
        Files.write(dest.toPath(), "agent".getBytes());
        server.ignoreRange = true;
        Recorder whole = new Recorder();
        DownloadProcessor.startDownload(device.app, whole, DownloadProcessor.DOWNLOAD_APPEND, urls, dests);
        Device.idleUntil(whole::ended);
        assertEquals("agent apk", read(dest));

        // The 33-byte old file must shrink to the 9 new bytes, so overwrite has to replace the
        // file rather than write over its start.
        Files.write(dest.toPath(), "old file, longer than the new one".getBytes());
        Recorder overwrite = new Recorder();
        DownloadProcessor.startDownload(device.app, overwrite, DownloadProcessor.DOWNLOAD_OVERWRITE, urls, dests);
        Device.idleUntil(overwrite::ended);
        assertEquals("agent apk", read(dest));
        int count = overwrite.messages.size();
        // A successful overwrite ends with MSG_DOWNLOADED and then MSG_FINISHED. Earlier length
        // and progress messages vary, so only the last two are compared.
        assertEquals(List.of(Recorder.MSG_DOWNLOADED, Recorder.MSG_FINISHED), overwrite.messages.subList(count - 2, count));
    }

    @Test
    public void badRequestsStartNothing() throws Exception {
        String url = server.url() + "/all/files/androidDownloadAgent.do";
        Recorder handler = new Recorder();
        // Each call returns null without starting anything: two URLs for one destination, empty
        // lists, and a URL that cannot be parsed.
        assertNull(DownloadProcessor.startDownload(device.app, handler, 0, new String[] {url, url}, new String[] {tmp.newFile().getPath()}));
        assertNull(DownloadProcessor.startDownload(device.app, handler, 0, new String[0], new String[0]));
        assertNull(DownloadProcessor.startDownload(device.app, handler, 1, new String[] {"no url"}, new String[] {tmp.newFile().getPath()}));
    }

    @Test
    public void failedOverwriteRestoresTheOldFile() throws Exception {
        File dest = tmp.newFile();
        Files.write(dest.toPath(), "old".getBytes());
        Recorder missing = new Recorder();
        // A 404 on an overwrite sends MSG_ERROR then MSG_FINISHED and leaves the old content in
        // place.
        DownloadProcessor.startDownload(device.app, missing, DownloadProcessor.DOWNLOAD_OVERWRITE, new String[] {server.url() + "/none"}, new String[] {dest.getPath()});
        Device.idleUntil(missing::ended);
        assertEquals(List.of(Recorder.MSG_ERROR, Recorder.MSG_FINISHED), missing.messages);
        assertEquals("old", read(dest));

        String url = server.url() + "/all/files/androidDownloadAgent.do";
        // With the server stopped the connection itself fails, and the old file is kept in the
        // same way.
        server.stop();
        Recorder handler = new Recorder();
        DownloadProcessor.startDownload(device.app, handler, DownloadProcessor.DOWNLOAD_OVERWRITE, new String[] {url}, new String[] {dest.getPath()});
        Device.idleUntil(handler::ended);
        assertEquals(List.of(Recorder.MSG_ERROR, Recorder.MSG_FINISHED), handler.messages);
        assertEquals("old", read(dest));
    }

    @Test
    public void abortStopsAndCleansUp() throws Exception {
        final File dest = new File(tmp.getRoot(), "partial.apk");
        final AtomicReference<DownloadProcessor> processor = new AtomicReference<>();
        Recorder handler = new Recorder() {
            @Override
            public void sendSetLength(long length) {
                while (processor.get() == null)
                    Thread.yield();
                processor.get().abort();
            }
        };
        processor.set(DownloadProcessor.startDownload(device.app, handler, DownloadProcessor.DOWNLOAD_SKIP,
                new String[] {server.url() + "/all/files/androidDownloadAgent.do"}, new String[] {dest.getPath()}));
        Device.idleUntil(handler::ended);
        assertEquals(List.of(Recorder.MSG_ABORTED), handler.messages);
        // An aborted download removes its partial destination file.
        assertFalse(dest.exists());
    }

    @Test
    public void presetUrlDownloadsEachNamedFile() throws Exception {
        Recorder handler = new Recorder();
        File folder = tmp.newFolder();
        // The preset form joins the base URL with each file name and the folder with each
        // destination name; here it fetches all/files/androidDownloadAgent.do into
        // folder/agent.apk.
        DownloadProcessor.startDownloadPrestUrl(device.app, handler, DownloadProcessor.DOWNLOAD_SKIP,
                server.url() + "/all/files", new String[] {"androidDownloadAgent.do"}, folder.getPath(), new String[] {"agent.apk"});
        Device.idleUntil(handler::ended);
        assertEquals("agent apk", read(new File(folder, "agent.apk")));

        // a folder as destination takes the URL's file name
        Recorder intoFolder = new Recorder();
        DownloadProcessor.startDownload(device.app, intoFolder, DownloadProcessor.DOWNLOAD_OVERWRITE,
                new String[] {server.url() + "/all/files/androidDownloadAgent.do"}, new String[] {folder.getPath()});
        Device.idleUntil(intoFolder::ended);
        assertEquals("agent apk", read(new File(folder, "androidDownloadAgent.do")));
    }
}
