/*
 * Drives the SDK through one session as a chain of nested callbacks: initialisation, agent check,
 * direct login, office login, FIDO pattern and authentication, a forced camera restriction, a
 * store version check and the agent install. Each step prints its name and result code, then
 * starts the next step. Only a failed initialisation stops the chain; every later step goes on
 * whatever code the one before it got. The done flag is the only state read from outside. It is
 * set when the chain ends, so a runner that polls it knows the activity has finished.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.dalleria.touchen_mguard_4_0.MDMAPI;
import com.dalleria.touchen_mguard_4_0.Restrict;

import java.util.HashMap;
import java.util.Map;

/**
 * A host app's use of the SDK, step by step: each step prints its result code and starts the next.
 * Extras: serverUrl, userId, password, officeCode.
 */
public class ExampleActivity extends Activity {
    /**
     * Written from the SDK callbacks and read by the runner's polling loop, so it is volatile so
     * that the runner sees the change.
     */
    public volatile boolean done;
    private final MDMAPI api = MDMAPI.getInstance();

    /**
     * An empty or null message is left out, so print("RS_MDM_Init", 0, null) gives "RS_MDM_Init:
     * 0" and a message "x" gives "RS_MDM_Init: 0 (x)".
     */
    private void print(String step, int resultCode, String msg) {
        System.out.println(step + ": " + resultCode + (msg == null || msg.isEmpty() ? "" : " (" + msg + ")"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String userId = getIntent().getStringExtra("userId");
        final String officeCode = getIntent().getStringExtra("officeCode");
        // Any code other than 0 ends the run here, because the later calls need a bound agent; the
        // tests show such calls answering -10000 before Init.
        api.RS_MDM_Init(this, getIntent().getStringExtra("serverUrl"), resultCode -> {
            print("RS_MDM_Init", resultCode, null);
            if (resultCode != 0) {
                done = true;
                return;
            }
            api.RS_MDM_CheckAgent(this, (code, msg) -> {
                print("RS_MDM_CheckAgent", code, msg);
                // A wrong password only changes the printed code (-101 in the tests), and the
                // office login is still attempted.
                api.RS_MDM_LoginDirectly(userId, getIntent().getStringExtra("password"), (login, loginMsg) -> {
                    print("RS_MDM_LoginDirectly", login, loginMsg);
                    api.RS_MDM_LoginOffice((office, officeMsg) -> {
                        print("RS_MDM_LoginOffice", office, officeMsg);
                        fido(userId, officeCode);
                    });
                });
            });
        });
    }

    private void fido(final String userId, final String officeCode) {
        api.RS_MDM_GetFidoPattern(officeCode, (code, msg) -> {
            print("RS_MDM_GetFidoPattern", code, msg);
            api.RS_MDM_FidoAuth(userId, officeCode, (auth, authMsg) -> {
                print("RS_MDM_FidoAuth", auth, authMsg);
                Map<Restrict.Key, Restrict.Value> restrict = new HashMap<>();
                restrict.put(Restrict.Key.CAMERA, Restrict.Value.DISALLOW);
                api.RS_MDM_ForceRestrict(restrict, (forced, forcedMsg) -> {
                    print("RS_MDM_ForceRestrict", forced, forcedMsg);
                    // With true, a store version newer than the installed app is downloaded and
                    // handed to the installer activity. With false it is only answered, as -202 in
                    // the tests.
                    api.RS_MDM_CheckLatestStoreApp(getPackageName(), (latest, latestMsg) -> {
                        print("RS_MDM_CheckLatestStoreApp", latest, latestMsg);
                        installAgent();
                    }, this, true);
                });
            });
        });
    }

    private void installAgent() {
        // This listener gets no code, so the print supplies 0 for completion and -1 for failure;
        // both end the run.
        api.RS_MDM_InstallAgent(this, new MDMAPI.FileDownloadProgressListener() {
            @Override
            public void onCompleted() {
                print("RS_MDM_InstallAgent", 0, null);
                done = true;
            }

            @Override
            public void onFailed() {
                print("RS_MDM_InstallAgent", -1, null);
                done = true;
            }
        });
    }
}
