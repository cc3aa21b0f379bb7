/*
 * Runs ExampleActivity end to end on Robolectric. It prepares a device with the agent and user
 * kim, a temporary server folder holding the agent download and a newer host APK, and a store
 * entry that points at that APK. It then starts the activity with the matching extras, idles until
 * the activity's done flag is set, and stops the server last.
 */
package com.example.host;

import android.content.Intent;

import com.example.stubs.Device;
import com.example.stubs.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs ExampleActivity on a Robolectric device with the agent stand-in installed and the server
 * stand-in serving the agent and a newer build of the host app. The password can be set with
 * -Dexample.password (a wrong one takes the not-logged-in path).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Device device = new Device().installAgent(Device.AGENT_PACKAGE);
        device.agent.users.put("kim", "pw1234");
        File folder = Files.createTempDirectory("server").toFile();
        new File(folder, "all/files").mkdirs();
        Files.write(new File(folder, "all/files/androidDownloadAgent.do").toPath(), "agent apk".getBytes());
        Files.write(new File(folder, "HostApp.apk").toPath(), "host app apk, version 2".getBytes());
        FileServer server = new FileServer(folder);
        // The entry lists a version, an app name and a download URL. Version "2" makes the host
        // app count as outdated, so the store check downloads HostApp.apk and starts its install.
        device.agent.store.put(device.app.getPackageName(), new String[] {"2", "HostApp", server.url() + "/HostApp.apk"});

        Intent intent = new Intent(device.app, ExampleActivity.class)
                .putExtra("serverUrl", server.url())
                .putExtra("userId", "kim")
                .putExtra("password", System.getProperty("example.password", "pw1234"))
                .putExtra("officeCode", "1234");
        // setup() runs onCreate, which only starts the first asynchronous call; the answers arrive
        // while the next line idles.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        Device.idleUntil(() -> activity.done);
        server.stop();
    }
}
