/*
 * Base for the SDK tests. Before each test it rebuilds the MDMAPI singleton against the test agent
 * package, adds user kim with password pw1234, and serves a folder whose
 * all/files/androidDownloadAgent.do holds the agent bytes. After each test it stops the server.
 * The helpers install the agent and initialise, wait for a callback, or log kim in, and each one
 * idles the device until the answer has arrived.
 */
package com.dalleria.touchen_mguard_4_0;

import android.os.Looper;

import com.example.stubs.Device;
import com.example.stubs.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * A device with the agent stand-in (user kim / pw1234) and the server stand-in serving the agent
 * APK, and a fresh MDMAPI singleton for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Device device;
    protected MDMAPI api;
    protected File serverFolder;
    protected FileServer server;

    /** Records one answer and the thread it came on. */
    static class Answer implements MDMAPI.MGuardCallbackListener {
        volatile Integer code;
        volatile String msg;
        volatile boolean onMainThread;

        @Override
        public void onCompleted(int resultCode, String msg) {
            this.msg = msg;
            onMainThread = Looper.getMainLooper().isCurrentThread();
            // code is volatile and written last, so once a waiter sees it non-null, msg and
            // onMainThread are already visible.
            code = resultCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        // MDMAPI is a singleton and keeps the agent's package name statically: start anew.
        Field instance = MDMAPI.class.getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field agentPackage = MDMAPI.class.getDeclaredField("MGUARD_PACKAGE_NAME");
        agentPackage.setAccessible(true);
        // Every test then binds Device.AGENT_PACKAGE unless it names another package in the Init
        // call.
        agentPackage.set(null, Device.AGENT_PACKAGE);
        api = MDMAPI.getInstance();
        device = new Device();
        device.agent.users.put("kim", "pw1234");
        serverFolder = tmp.newFolder();
        new File(serverFolder, "all/files").mkdirs();
        Files.write(new File(serverFolder, "all/files/androidDownloadAgent.do").toPath(), "agent apk".getBytes());
        server = new FileServer(serverFolder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs the agent, initialises the SDK and returns the connection's result code. */
    protected int init() {
        device.installAgent(Device.AGENT_PACKAGE);
        // A one-element array lets the lambda store the code. Null means no answer yet; the tests
        // show 0 for a bound agent and -100 when no agent is installed.
        final Integer[] result = {null};
        api.RS_MDM_Init(device.app, server.url(), resultCode -> result[0] = resultCode);
        Device.idleUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * Returns the same Answer. Answers given synchronously are already set, so the wait returns at
     * once.
     */
    protected static Answer await(Answer answer) {
        Device.idleUntil(() -> answer.code != null);
        return answer;
    }

    protected Answer login(String password) {
        Answer answer = new Answer();
        api.RS_MDM_LoginDirectly("kim", password, answer);
        return await(answer);
    }
}
