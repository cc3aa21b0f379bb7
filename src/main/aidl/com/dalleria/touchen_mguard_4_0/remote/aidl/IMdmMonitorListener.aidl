package com.dalleria.touchen_mguard_4_0.remote.aidl;

/**
 * Answer of the agent to one request of IMdmMonitor.
 */
interface IMdmMonitorListener {
    void callBackCompleted(int resultCode, String strParam);
}
