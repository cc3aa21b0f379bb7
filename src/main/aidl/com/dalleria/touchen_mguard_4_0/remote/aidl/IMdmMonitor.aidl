package com.dalleria.touchen_mguard_4_0.remote.aidl;

import com.dalleria.touchen_mguard_4_0.remote.aidl.IMdmMonitorListener;

/**
 * The agent's service, bound by RemoteMDMServiceConn. An int is returned where the SDK reads it.
 */
interface IMdmMonitor {
    int isLogin();
    int isRooting();
    void checkAgent(IMdmMonitorListener listener);
    void checkAgentEx(String companyKey, IMdmMonitorListener listener);
    void getDeviceUserInfo(IMdmMonitorListener listener);
    void officeBlock(String pkgName, int lockConnection, IMdmMonitorListener listener);
    void officeLoginCheck(in List<String> officeLoginCheck, IMdmMonitorListener listener);
    void officeLoginEx(String pkgName, boolean isHard, IMdmMonitorListener listener);
    void officeLogoutEx(String pkgName, boolean isHard, IMdmMonitorListener listener);
    int loginDirectly(String id, String pw, IMdmMonitorListener listener);
    int loginDirectlyEx(String id, String pw, String companyKey, IMdmMonitorListener listener);
    int sendOfficeData(String pkgName, String companyCode, String id, String data, IMdmMonitorListener listener);
    int getFidoPattern(String pkgName, String companyCode, IMdmMonitorListener listener);
    int getFidoAuthResult(String userId, String pkgName, String companyCode, int patternCode, IMdmMonitorListener listener);
    int goFidoRegisterActivity(IMdmMonitorListener listener);
    int getOtpValue(IMdmMonitorListener listener);
    void officeAuth(String userId, String officeCode, String oneTimeString, String channelRef, IMdmMonitorListener listener);
    int getSGVPNStatus(IMdmMonitorListener listener);
    int checkLatestStoreApp(String packageName, IMdmMonitorListener listener);
    int officeForceDeviceRestrict(String pkgName, in Map controlMap, IMdmMonitorListener listener);
    int checkForgeApp(String packageName, IMdmMonitorListener listener);
}
