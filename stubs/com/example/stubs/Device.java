package com.example.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device under Robolectric: installs the agent app (with a launcher activity)
 * into the package manager and serves the agent stand-in's binder for the SDK's bind intent.
 */
public class Device {
    public static final String AGENT_PACKAGE = "com.dalleria.touchen_mguard_4_0";
    public static final String AGENT_ACTION = "com.dalleria.touchen_mguard_4_0.RemoteMDMService";

    public final Application app = RuntimeEnvironment.getApplication();
    public final AgentService agent = Robolectric.setupService(AgentService.class);

    public Device installAgent(String packageName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        Intent bind = new Intent().setAction(AGENT_ACTION).setPackage(packageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(packageName, AgentService.class.getName()), agent.onBind(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device: only a dying service disconnects
        return this;
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
