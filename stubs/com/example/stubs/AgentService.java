package com.example.stubs;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalleria.touchen_mguard_4_0.MDMResultCode;
import com.dalleria.touchen_mguard_4_0.remote.aidl.IMdmMonitor;
import com.dalleria.touchen_mguard_4_0.remote.aidl.IMdmMonitorListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the device-management agent app, which can't be had here: a plain service whose
 * binder answers the SDK's IMdmMonitor calls from its own small state. Every listener is answered
 * from a thread of the agent's own, as a remote agent's binder thread would.
 */
public class AgentService extends Service {
    /** user id to password */
    public final Map<String, String> users = new HashMap<>();
    public String companyKey;
    public boolean rooted;
    public final Set<String> forgedPackages = new HashSet<>();
    /** package to {latest version code, app name, install URL} */
    public final Map<String, String[]> store = new HashMap<>();

    public volatile String loggedInUser;
    public volatile boolean office;
    public final Map<Object, Object> restrictions = new HashMap<>();
    private final Map<String, Integer> fidoPatterns = new HashMap<>();
    private int nextPattern = 1;
    private final ExecutorService answers = Executors.newSingleThreadExecutor();

    private void answer(final IMdmMonitorListener listener, final int resultCode, final String strParam) {
        answers.execute(new Runnable() {
            public void run() {
                try {
                    listener.callBackCompleted(resultCode, strParam);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int login(String id, String pw, boolean keyMatches, IMdmMonitorListener listener) {
        boolean ok = keyMatches && pw.equals(users.get(id));
        if (ok)
            loggedInUser = id;
        answer(listener, ok ? MDMResultCode.ERR_MDM_SUCCESS : MDMResultCode.ERR_MDM_NOT_LOGIN, id);
        return MDMResultCode.ERR_MDM_SUCCESS;
    }

    private int loginState() {
        return loggedInUser != null ? MDMResultCode.ERR_MDM_SUCCESS : MDMResultCode.ERR_MDM_NOT_LOGIN;
    }

    private final IMdmMonitor.Stub binder = new IMdmMonitor.Stub() {
        public int isLogin() {
            return loginState();
        }

        public int isRooting() {
            return rooted ? MDMResultCode.ERR_MDM_DEVICE_ROOTING : MDMResultCode.ERR_MDM_SUCCESS;
        }

        public void checkAgent(IMdmMonitorListener listener) {
            answer(listener, rooted ? MDMResultCode.ERR_MDM_DEVICE_ROOTING : loginState(), loggedInUser);
        }

        public void checkAgentEx(String key, IMdmMonitorListener listener) {
            if (key.equals(companyKey))
                checkAgent(listener);
            else
                answer(listener, MDMResultCode.ERR_MDM_DEVICE_UNREGISTER, key);
        }

        public void getDeviceUserInfo(IMdmMonitorListener listener) {
            answer(listener, loginState(), loggedInUser == null ? "" : loggedInUser);
        }

        public void officeBlock(String pkgName, int lockConnection, IMdmMonitorListener listener) {
            restrictions.put(pkgName, lockConnection);
            answer(listener, MDMResultCode.ERR_MDM_SUCCESS, pkgName + "|" + lockConnection);
        }

        public void officeLoginCheck(List<String> officeLoginCheck, IMdmMonitorListener listener) {
            answer(listener, loginState(), String.join(",", officeLoginCheck));
        }

        public void officeLoginEx(String pkgName, boolean isHard, IMdmMonitorListener listener) {
            int result = loginState();
            if (result == MDMResultCode.ERR_MDM_SUCCESS && office && !isHard)
                result = MDMResultCode.ERR_MDM_ALLEADY_OFFICE_MODE;
            else if (result == MDMResultCode.ERR_MDM_SUCCESS)
                office = true;
            answer(listener, result, pkgName);
        }

        public void officeLogoutEx(String pkgName, boolean isHard, IMdmMonitorListener listener) {
            int result = MDMResultCode.ERR_MDM_SUCCESS;
            if (!office && !isHard)
                result = MDMResultCode.ERR_MDM_ALLEADY_PERSONAL_MODE;
            office = false;
            answer(listener, result, pkgName);
        }

        public int loginDirectly(String id, String pw, IMdmMonitorListener listener) {
            return login(id, pw, true, listener);
        }

        public int loginDirectlyEx(String id, String pw, String key, IMdmMonitorListener listener) {
            return login(id, pw, key.equals(companyKey), listener);
        }

        public int sendOfficeData(String pkgName, String companyCode, String id, String data, IMdmMonitorListener listener) {
            answer(listener, loginState(), pkgName + "|" + companyCode + "|" + id + "|" + data);
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public int getFidoPattern(String pkgName, String companyCode, IMdmMonitorListener listener) {
            if (loggedInUser == null) {
                answer(listener, MDMResultCode.ERR_MDM_NOT_LOGIN, "");
                return MDMResultCode.ERR_MDM_SUCCESS;
            }
            int pattern;
            synchronized (fidoPatterns) {
                pattern = nextPattern++;
                fidoPatterns.put(companyCode, pattern);
            }
            answer(listener, MDMResultCode.ERR_MDM_SUCCESS, pattern + "," + companyCode);
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public int getFidoAuthResult(String userId, String pkgName, String companyCode, int patternCode, IMdmMonitorListener listener) {
            Integer pattern;
            synchronized (fidoPatterns) {
                pattern = fidoPatterns.remove(companyCode);
            }
            boolean ok = pattern != null && pattern == patternCode && (userId.isEmpty() || userId.equals(loggedInUser));
            answer(listener, ok ? MDMResultCode.ERR_MDM_FIDO_SUCCESS : MDMResultCode.ERR_MDM_FIDO_FAIL, userId);
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public int goFidoRegisterActivity(IMdmMonitorListener listener) {
            answer(listener, loginState(), loggedInUser);
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public int getOtpValue(IMdmMonitorListener listener) {
            String otp = loggedInUser == null ? "" : String.format("%06d", Math.floorMod((loggedInUser + System.currentTimeMillis() / 30000).hashCode(), 1000000));
            answer(listener, loginState(), otp);
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public void officeAuth(String userId, String officeCode, String oneTimeString, String channelRef, IMdmMonitorListener listener) {
            int result = userId.equals(loggedInUser) ? MDMResultCode.ERR_MDM_SUCCESS : MDMResultCode.ERR_MDM_NOT_LOGIN;
            answer(listener, result, userId + "|" + officeCode + "|" + oneTimeString + "|" + channelRef);
        }

        /** The VPN is up while the device is in office mode: 1, else 0. */
        public int getSGVPNStatus(IMdmMonitorListener listener) {
            int status = office ? 1 : 0;
            answer(listener, MDMResultCode.ERR_MDM_SUCCESS, String.valueOf(status));
            return status;
        }

        public int checkLatestStoreApp(String packageName, IMdmMonitorListener listener) {
            String[] app = store.get(packageName);
            if (app == null) {
                answer(listener, MDMResultCode.ERR_MDM_APP_NOT_DEPLOYED, packageName);
                return MDMResultCode.ERR_MDM_SUCCESS;
            }
            long installed = -1;
            try {
                installed = getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: never the latest
            }
            if (installed >= Long.parseLong(app[0]))
                answer(listener, MDMResultCode.ERR_MDM_SUCCESS, packageName);
            else
                answer(listener, MDMResultCode.ERR_MDM_APP_NOT_LAST_VERSION, "{\"appNm\":\"" + app[1] + "\",\"appInstallUrl\":\"" + app[2] + "\"}");
            return MDMResultCode.ERR_MDM_SUCCESS;
        }

        public int officeForceDeviceRestrict(String pkgName, Map controlMap, IMdmMonitorListener listener) {
            synchronized (restrictions) {
                restrictions.putAll(controlMap);
                answer(listener, MDMResultCode.ERR_MDM_SUCCESS, restrictions.toString());
            }
            return 1;
        }

        public int checkForgeApp(String packageName, IMdmMonitorListener listener) {
            answer(listener, forgedPackages.contains(packageName) ? MDMResultCode.ERR_MDM_FIND_HACKED_APP : MDMResultCode.ERR_MDM_SUCCESS, packageName);
            return 1;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
