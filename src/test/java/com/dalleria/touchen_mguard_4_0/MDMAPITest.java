/*
 * Tests the MDMAPI calls against the agent on a Robolectric device: binding and release, company
 * keys, the order of the agent checks, direct and office login, FIDO, restrictions, and the calls
 * that always answer -10000. Many calls answer a failed precondition synchronously, either as the
 * return value or through the listener before the call returns. Those asserts need no waiting,
 * while agent answers are awaited and checked to arrive on the main thread. Login and office state
 * carry over between calls inside a test, so the order of the steps matters.
 */
package com.dalleria.touchen_mguard_4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.example.stubs.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MDMAPITest extends AgentTestBase {

    @Test
    public void initBindsAndReleasesOnDisconnect() {
        device.installAgent(Device.AGENT_PACKAGE);
        List<Integer> results = new ArrayList<>();
        api.RS_MDM_Init(device.app, server.url(), results::add);
        Device.idleUntil(() -> !results.isEmpty());
        // Init answered 0 and the agent is bound, but no one is logged in, so the permission check
        // answers -101.
        assertEquals(-101, api.RS_MDM_CheckPermission());
        ServiceConnection connection = shadowOf(device.app).getBoundServiceConnections().get(0);
        // A disconnect reaches the same Init listener as -1 and drops the binding, so later calls
        // fall back to -10000.
        connection.onServiceDisconnected(new ComponentName(Device.AGENT_PACKAGE, "x"));
        assertEquals(Arrays.asList(0, -1), results);
        assertEquals(-10000, api.RS_MDM_CheckPermission());

        assertEquals(0, init());
        // Release also unbinds, so a later Init must bind again from scratch.
        api.RS_MDM_Release(device.app);
        assertEquals(-10000, api.RS_MDM_CheckPermission());

        List<Integer> again = new ArrayList<>();
        api.RS_MDM_Init(device.app, server.url(), again::add);
        Device.idleUntil(() -> !again.isEmpty());
        // The extra idle lets any second answer land in the list before it is checked, so the
        // assert shows that exactly one answer arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), again);
        assertEquals(-101, api.RS_MDM_CheckPermission());
    }

    @Test
    public void deprecatedInitUsesTheContextGivenToGetInstance() {
        device.installAgent(Device.AGENT_PACKAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Integer[] result = {null, null};
        // getInstance(context, activity) keeps the context, so the Init overloads without one can
        // still bind. The second Init also passes an authorities string.
        MDMAPI.getInstance(device.app, activity).RS_MDM_Init(server.url(), resultCode -> result[0] = resultCode);
        Device.idleUntil(() -> result[0] != null);
        assertEquals(0, (int) result[0]);
        MDMAPI.getInstance().RS_MDM_Init(server.url(), "authorities", resultCode -> result[1] = resultCode);
        Device.idleUntil(() -> result[1] != null);
        assertEquals(0, (int) result[1]);
        // The GOMDMLogin overload without arguments also answers 0 once the agent is bound.
        assertEquals(0, MDMAPI.getInstance().RS_MDM_GOMDMLogin());
    }

    @Test
    public void initAnswers100WithoutTheAgentAndBindsANamedAgentPackage() {
        final Integer[] result = {null};
        api.RS_MDM_Init(device.app, server.url(), resultCode -> result[0] = resultCode);
        // Without the agent installed, Init answers -100 synchronously and binds nothing.
        assertEquals(-100, (int) result[0]);
        assertEquals(-10000, api.RS_MDM_CheckPermission());

        device.installAgent("com.example.agent");
        // This overload names the agent package to bind, here a package other than the default.
        api.RS_MDM_Init(device.app, server.url(), "authorities", resultCode -> result[0] = resultCode, "com.example.agent");
        Device.idleUntil(() -> result[0] == 0);
        assertEquals(-101, api.RS_MDM_CheckPermission());
    }

    @Test
    public void companyKeyChoosesTheExCallsAndTheDownloadUrl() {
        device.agent.companyKey = "ACME";
        api.RS_MDM_SetCompanyKey("OTHER");
        init();
        // With the agent holding ACME and the SDK holding OTHER, even the right password is
        // answered -101.
        assertEquals(-101, (int) login("pw1234").code);

        api.RS_MDM_SetCompanyKey("ACME");
        assertEquals(0, (int) login("pw1234").code);
        Answer check = new Answer();
        api.RS_MDM_CheckAgent(device.app, check);
        assertEquals(0, (int) await(check).code);

        Answer downloadable = new Answer();
        api.RS_MDM_CheckDownloadable(server.url(), downloadable);
        // With a matching key, the answered download URL carries the key as a companyKey query on
        // the agent path.
        assertEquals(server.url() + "/all/files/androidDownloadAgent.do?companyKey=ACME", await(downloadable).msg);
        assertEquals(0, (int) downloadable.code);
    }

    @Test
    public void checkAgentAnswersInOrder() {
        Answer answer = new Answer();
        api.RS_MDM_CheckAgent(device.app, answer);
        // The checks run in this order: not bound gives -10000, not logged in -101, rooted -10,
        // company key mismatch -11. The first three come back before the call returns.
        assertEquals(-10000, (int) answer.code);

        init();
        answer = new Answer();
        api.RS_MDM_CheckAgent(device.app, answer);
        assertEquals(-101, (int) answer.code);

        login("pw1234");
        device.agent.rooted = true;
        answer = new Answer();
        api.RS_MDM_CheckAgent(device.app, answer);
        assertEquals(-10, (int) answer.code);

        device.agent.rooted = false;
        device.agent.companyKey = "ACME";
        api.RS_MDM_SetCompanyKey("WRONG");
        answer = new Answer();
        api.RS_MDM_CheckAgent(device.app, answer);
        // The key mismatch is the only answer that needs awaiting, and it comes on the main
        // thread.
        assertEquals(-11, (int) await(answer).code);
        assertTrue(answer.onMainThread);

        // Once the agent package is gone, the call answers -100 even though the SDK is still
        // bound.
        shadowOf(device.app.getPackageManager()).deletePackage(Device.AGENT_PACKAGE);
        answer = new Answer();
        api.RS_MDM_CheckAgent(device.app, answer);
        assertEquals(-100, (int) answer.code);
    }

    @Test
    public void loginDirectlyAndTheLoginState() {
        assertEquals(-10000, api.RS_MDM_LoginDirectly("kim", "pw1234", new Answer()));
        assertEquals(-10000, api.RS_MDM_CheckPermission());
        init();
        // A null password is refused with -1 as the return value, before anything reaches the
        // agent.
        assertEquals(-1, api.RS_MDM_LoginDirectly("kim", null, new Answer()));

        // A wrong password leaves kim logged out, so the permission check stays -101.
        assertEquals(-101, (int) login("wrong").code);
        assertEquals(-101, api.RS_MDM_CheckPermission());
        Answer answer = login("pw1234");
        assertEquals(0, (int) answer.code);
        assertTrue(answer.onMainThread);
        assertEquals(0, api.RS_MDM_CheckPermission());

        Answer user = new Answer();
        api.RS_MDM_GetDeviceUserInfo(user);
        // The user info answer carries the logged-in user id as its message.
        assertEquals("kim", await(user).msg);
        assertEquals(0, (int) user.code);
    }

    @Test
    public void officeLoginCheckSendsOptionsAndCallerPackage() {
        init();
        login("pw1234");
        Answer answer = new Answer();
        api.RS_MDM_LoginOfficeCheck(Collections.singletonMap("mode", "strict"), answer);
        // The agent answers with what it received, as key|value pairs joined by commas, which
        // shows the caller's package name added after the given option.
        assertEquals("mode|strict,packageName|" + device.app.getPackageName(), await(answer).msg);
        assertEquals(0, (int) answer.code);
    }

    /**
     * Maps the two flags onto the four office calls: soft or forced, login or logout.
     */
    private int office(boolean login, boolean forced) {
        Answer answer = new Answer();
        if (login && forced)
            api.RS_MDM_LoginOffice(true, answer);
        else if (login)
            api.RS_MDM_LoginOffice(answer);
        else if (forced)
            api.RS_MDM_LogoutOffice(true, answer);
        else
            api.RS_MDM_LogoutOffice(answer);
        return await(answer).code;
    }

    @Test
    public void officeLoginAndLogoutSoftAndForced() {
        init();
        login("pw1234");
        assertEquals(0, office(true, false));
        // A second soft login is refused with -1004, while a forced login succeeds again.
        assertEquals(-1004, office(true, false));
        assertEquals(0, office(true, true));
        // While logged in to the office, GetVPNStatus returns 1.
        assertEquals(1, api.RS_MDM_GetVPNStatus(new Answer()));

        assertEquals(0, office(false, false));
        // Logout mirrors login: a second soft logout answers -1005 and a forced one 0. Afterwards
        // the status call returns 0 and its message is "0".
        assertEquals(-1005, office(false, false));
        assertEquals(0, office(false, true));
        Answer vpn = new Answer();
        assertEquals(0, api.RS_MDM_GetVPNStatus(vpn));
        assertEquals("0", await(vpn).msg);
    }

    @Test
    public void goMdmLoginOpensTheAgent() {
        assertEquals(-10000, api.RS_MDM_GOMDMLogin(device.app));
        init();
        // Once bound, GOMDMLogin starts an activity in the agent package.
        assertEquals(0, api.RS_MDM_GOMDMLogin(device.app));
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Device.AGENT_PACKAGE, started.getComponent().getPackageName());
    }

    @Test
    public void officeDataAuthAndHardwareControlReachTheAgent() {
        assertEquals(-10000, api.RS_MDM_SendDataOffice("p", "t", "d", "c", new Answer()));
        init();
        login("pw1234");
        Answer data = new Answer();
        assertEquals(0, api.RS_MDM_SendDataOffice("p", "t", "d", "c", data));
        // The agent echoes the four office data fields joined with |, and AuthOffice answers in
        // the same way.
        assertEquals("p|t|d|c", await(data).msg);

        Answer auth = new Answer();
        api.RS_MDM_AuthOffice("kim", "1234", "once", "ref", auth);
        assertEquals(0, (int) await(auth).code);
        assertEquals("kim|1234|once|ref", auth.msg);

        Answer block = new Answer();
        api.RS_MDM_HwContrl(MDMAPI.FLAG_POLICY_BLOCK_CAMERA, block);
        assertEquals(0, (int) await(block).code);
        // The hardware flag is stored for the calling package.
        assertEquals(MDMAPI.FLAG_POLICY_BLOCK_CAMERA, device.agent.restrictions.get(device.app.getPackageName()));
    }

    @Test
    public void forceRestrictSendsThePrimitiveMap() {
        Map<Restrict.Key, Restrict.Value> restrict = new HashMap<>();
        restrict.put(Restrict.Key.CAMERA, Restrict.Value.DISALLOW);
        restrict.put(Restrict.Key.MIC, null);
        Answer answer = new Answer();
        api.RS_MDM_ForceRestrict(restrict, answer);
        // Before Init the listener gets -10000 before the call returns.
        assertEquals(-10000, (int) answer.code);

        init();
        answer = new Answer();
        api.RS_MDM_ForceRestrict(restrict, answer);
        assertEquals(0, (int) await(answer).code);
        assertTrue(answer.onMainThread);
        // The agent receives plain keys and numbers: camera with DISALLOW arrives as 2, and mic
        // with its null value arrives as 0.
        assertEquals(2, device.agent.restrictions.get("camera"));
        assertEquals(0, device.agent.restrictions.get("mic"));
    }

    @Test
    public void checkForgeAppAnswersOnTheMainThread() {
        init();
        Answer answer = new Answer();
        api.RS_MDM_CheckForgeApp(answer);
        // A clean check answers 0 on the main thread. Once the calling package is listed as
        // forged, the check answers -14.
        assertEquals(0, (int) await(answer).code);
        assertTrue(answer.onMainThread);

        device.agent.forgedPackages.add(device.app.getPackageName());
        answer = new Answer();
        api.RS_MDM_CheckForgeApp(answer);
        assertEquals(-14, (int) await(answer).code);
    }

    @Test
    public void fidoPatternServesOneAuthForItsOfficeOnly() {
        init();
        // an error answer carries no pattern code
        Answer pattern = new Answer();
        api.RS_MDM_GetFidoPattern("1234", pattern);
        // Before login the pattern request answers -101 and stores no pattern code, which leaves
        // getPatternCode at -1.
        assertEquals(-101, (int) await(pattern).code);
        assertEquals(-1, api.getPatternCode());

        login("pw1234");
        pattern = new Answer();
        api.RS_MDM_GetFidoPattern("1234", pattern);
        assertEquals(0, (int) await(pattern).code);
        Answer auth = new Answer();
        api.RS_MDM_FidoAuth("kim", "1234", auth);
        // A pattern fetched for office 1234 allows one FidoAuth for that office, answered 1200. A
        // second attempt with the same pattern gets 1404.
        assertEquals(1200, (int) await(auth).code);

        auth = new Answer();
        api.RS_MDM_FidoAuth("kim", "1234", auth);
        assertEquals(1404, (int) await(auth).code);

        // A fresh pattern is waited for through getPatternCode. An auth for another office, 5678,
        // clears the pattern code to -1 at once and is answered 1404, and a null userId is
        // accepted.
        api.RS_MDM_GetFidoPattern("1234", new Answer());
        Device.idleUntil(() -> api.getPatternCode() != -1);
        auth = new Answer();
        api.RS_MDM_FidoAuth(null, "5678", auth);
        assertEquals(-1, api.getPatternCode());
        assertEquals(1404, (int) await(auth).code);
    }

    @Test
    public void fidoRegisterNeedsALogin() {
        init();
        Answer answer = new Answer();
        api.RS_MDM_FidoGoRegister(answer);
        // Before login, registration is refused with -101 synchronously.
        assertEquals(-101, (int) answer.code);
        login("pw1234");
        answer = new Answer();
        api.RS_MDM_FidoGoRegister(answer);
        assertEquals(0, (int) await(answer).code);
    }

    @Test
    public void otpValueComesFromTheAgent() {
        init();
        login("pw1234");
        Answer answer = new Answer();
        api.RS_MDM_GetOtpValue(answer);
        assertEquals(0, (int) await(answer).code);
        // The OTP comes back as the message, six digits long.
        assertTrue(answer.msg.matches("\\d{6}"));
    }

    @Test
    public void versionAndUnsupportedCalls() {
        init();
        assertEquals("1.1.26", api.RS_MDM_getVersion());
        // These calls answer -10000 even after Init.
        assertEquals(-10000, api.RS_MDM_DeleteAgent());
        assertEquals(-10000, api.RS_MDM_DirectlyLogin("tlv"));
        assertEquals(-10000, api.RS_MDM_CheckMobileOffice("tlv"));
        assertEquals(-10000, api.RS_MDM_CheckVaccine());
    }
}
