/*
 * Wraps a bound connection to the separately installed mGuard app and exposes its features as one
 * process-wide singleton. RS_MDM_Init must run first: it records the caller's package name and
 * binds to the mGuard remote service, keeping the RemoteMDMServiceConn in _MDMLibService. Nearly
 * every other RS_MDM_ call forwards to that connection, or reports ERR_MDM_INTERNAL_NOT_INIT while
 * it is null, which is the state before Init and after RS_MDM_Release. The agent and store-app
 * installers follow a separate path: they build a URL, download an APK through
 * FileDownloadProgressDialog into the app's external files folder, and then start installation
 * with Util.installAPK.
 */
package com.dalleria.touchen_mguard_4_0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalleria.touchen_mguard_4_0.utils.DownloadProcessor;
import com.dalleria.touchen_mguard_4_0.utils.FileDownloadProgressDialog;
import com.dalleria.touchen_mguard_4_0.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * mGuard SDK API
 */
public class MDMAPI {
	/**
	 * Log tag shared by every message this class writes, including the version line logged once
	 * when the singleton is constructed.
	 */
	private static final String TAG = MDMAPI.class.getSimpleName();
    /**
     * Version of this API
     */
    public static final String API_VER = "1.1.26";

    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block Wi-Fi.
     */
    public static final int FLAG_POLICY_BLOCK_WIFI = 0x1;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block 3G/LTE data.
     */
    public static final int FLAG_POLICY_BLOCK_3GDATA = 0x2;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block Bluetooth.
     */
    public static final int FLAG_POLICY_BLOCK_BLUETOOTH = 0x4;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block outbound calls.
     */
    public static final int FLAG_POLICY_BLOCK_OUTBOUND_CALL = 0x8;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block tethering.
     */
    public static final int FLAG_POLICY_BLOCK_TETHERING = 0x10;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block the browser.
     */
    public static final int FLAG_POLICY_BLOCK_BROWSER = 0x20;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block the camera.
     */
    public static final int FLAG_POLICY_BLOCK_CAMERA = 0x40;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Detect USB storage.
     */
    public static final int FLAG_POLICY_BLOCK_DETECT_USB = 0x80;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Prevent deletion.
     */
    public static final int FLAG_POLICY_DELETE_PREVENTION = 0x100;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block recording.
     */
    public static final int FLAG_POLICY_BLOCK_RECORD = 0x200;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block screen capture.
     */
    public static final int FLAG_POLICY_BLOCK_CAPTURE = 0x400;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block the app store.
     */
    public static final int FLAG_POLICY_BLOCK_APP_STORE = 0x800;
    /**
     * Control device policy flag.<br>
     * bitwise (hardware|setting).<br>
     * Block the mobile hotspot.
     */
    public static final int FLAG_POLICY_BLOCK_MOBILE_AP = 0x1000;

    /**
     * Set by RS_MDM_Init and read later by downloadAgent, so installing the agent needs a
     * completed Init call to have a server to download from.
     */
    private String SERVER_URL = null;
    /**
     * Path appended to a server URL by getDownloadUrl; with serverUrl "S" the agent URL becomes
     * "S/all/files/androidDownloadAgent.do".
     */
    private String AGENT_DOWNLOAD_API = "/all/files/androidDownloadAgent.do";

    /**
     * Receives the outcome of RS_MDM_Init: ERR_MDM_NOT_INSTALLED, an ERR_MDM_FAILED bind error, or
     * the codes that RemoteMDMServiceConn reports through the wrapper listener built in Init.
     */
    public interface MGuardConnectionListener {
        void onComplete(int resultCode);
    }

    /**
     * General result callback: a MDMResultCode value plus a message, which may be empty, null, a
     * URL or JSON depending on the method that calls it.
     */
    public interface MGuardCallbackListener {
        void onCompleted(int resultCode, final String msg);
    }

    /**
     * Reports the end of an APK download; onCompleted is called only after Util.installAPK has
     * been invoked, and onFailed covers both download errors and aborts.
     */
    public interface FileDownloadProgressListener {
        void onCompleted();
        void onFailed();
    }

    /**
     * Package name of the mGuard app to bind
     */
    private static String MGUARD_PACKAGE_NAME = "com.dalleria.touchen_mguard_4_0";
    /**
     * Intent action used to bind the mGuard remote service; it is paired with setPackage so the
     * bind targets MGUARD_PACKAGE_NAME only.
     */
    private final String ACTION_REMOTE_SERVICE = "com.dalleria.touchen_mguard_4_0.RemoteMDMService";

    /**
     * Filled only by the deprecated getInstance(Context, Activity) and read only by the deprecated
     * overloads that take no Context or Activity; it is null if that getInstance was never used.
     */
    @Deprecated private Context _mContext;
    @Deprecated private Activity _mActivity;
    private RemoteMDMServiceConn _MDMLibService;
    /**
     * Public and replaced on every successful pass through RS_MDM_Init, so the wrapper listener
     * from an earlier Init forwards to the most recently supplied listener.
     */
    public MGuardConnectionListener connectListener;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile MDMAPI sharedInstance = null;

    /**
     * Defaults to -1; getInstance() sets -1 again when it first creates the instance, and the
     * package-private accessors let other classes in this package read and change it.
     */
    private int patternCode = -1;
    /**
     * Default office code "0000", exposed only through the package-private getOfficeCode and
     * setOfficeCode.
     */
    private String officeCode = "0000";

    /**
     * May be set before or after Init; RS_MDM_Init and RS_MDM_SetCompanyKey both push a non-empty
     * value into the service connection, and getDownloadUrl appends it to download URLs.
     */
    private String companyKey;
    /**
     * Captured from the Init context and passed to most service calls to identify the caller; it
     * stays null until an Init call gets past its parameter check.
     */
    private String callerPackageName;
    /**
     * FileProvider authority handed to Util.installAPK; it is set only by the Init overloads that
     * take an authorities string.
     */
    private String authoritiesFileProvider;

    /**
     * Creates the singleton on first use, then overwrites the stored context and activity on every
     * call, so the deprecated overloads always use the last pair supplied.
     */
    @Deprecated
    public static MDMAPI getInstance(Context context, Activity activity) {
        // The null check is repeated inside the lock so two threads that both see null create only
        // one instance.
        if(sharedInstance == null) {
            synchronized (MDMAPI.class) {
                if(sharedInstance == null)
                    sharedInstance = new MDMAPI();
            }
        }
        // These assignments happen outside the lock; concurrent callers can leave the context from
        // one call paired with the activity from another.
        sharedInstance._mContext = context;
        sharedInstance._mActivity = activity;

        return sharedInstance;
    }

    /**
     * Same lazy double-checked creation as the deprecated overload, but it stores no context or
     * activity.
     */
    public static MDMAPI getInstance() {
        if(sharedInstance == null) {
            synchronized (MDMAPI.class) {
                if(sharedInstance == null) {
                    sharedInstance = new MDMAPI();
                    // Runs only for the instance created here; later calls leave any pattern code
                    // set through setPatternCode untouched.
                    sharedInstance.setPatternCode(-1);
                }
            }
        }

        return sharedInstance;
    }

    /**
     * Private so getInstance is the only way to obtain the object; the constructor only logs
     * API_VER.
     */
    private MDMAPI() {
        Log.i(TAG, "mGuardSDK version : " + RS_MDM_getVersion());
    }

    /**
     * Initialize mGuard SDK.
     * @param serverUrl mGuard Server URL
     * @param connectListener The connection onComplete return interface
     * @category Core
     */
    @Deprecated
    public void RS_MDM_Init(String serverUrl, MGuardConnectionListener connectListener)	{
		// Relies on _mContext from the deprecated getInstance; the four-argument Init hands it to
		// Util.checkParams before any use, so without that getInstance the call goes no further.
		RS_MDM_Init(_mContext, serverUrl, connectListener);
	}

    /**
     * Initialize mGuard SDK.
     * @param context Context used to bind the mGuard service
     * @param serverUrl mGuard Server URL
     * @param connectListener The connection onComplete return interface
     * @category Core
     */
    public void RS_MDM_Init(Context context, String serverUrl, MGuardConnectionListener connectListener)	{
        RS_MDM_Init(context, serverUrl, connectListener, null);
    }

    /**
	 * Initialize mGuard SDK.
     * @param context Context used to bind the mGuard service
     * @param serverUrl mGuard Server URL
     * @param connectListener The connection onComplete return interface
     * @param packageName Package name of the mGuard app to bind, or null for the default
     * @category Core
     */
    public void RS_MDM_Init(Context context, String serverUrl, MGuardConnectionListener connectListener, String packageName) {
        // If the parameter check fails the method returns without calling connectListener, so the
        // caller gets no result at all.
        if(!Util.checkParams(context, serverUrl, connectListener))
            return;

        // MGUARD_PACKAGE_NAME is static, so an override here stays in effect for every later call,
        // including install checks and launch intents, until another non-empty name replaces it.
        if(packageName != null && packageName.length() > 0)
            MGUARD_PACKAGE_NAME = packageName;

		// Recorded before the install check, so callerPackageName is available even when Init then
		// reports ERR_MDM_NOT_INSTALLED.
		callerPackageName = context.getPackageName();
        this.connectListener = connectListener;

        // When mGuard is missing, the listener gets ERR_MDM_NOT_INSTALLED synchronously and no
        // connection object is created, so _MDMLibService keeps its previous value.
        if(!Util.isInstalledApp(context, MGUARD_PACKAGE_NAME)) {
            connectListener.onComplete(MDMResultCode.ERR_MDM_NOT_INSTALLED);
            return;
        }
        	
        // Wrapping the caller's listener lets a fatal connection result unbind the service before
        // the caller is told.
        _MDMLibService = new RemoteMDMServiceConn(new MGuardConnectionListener() {
            @Override
            public void onComplete(int resultCode) {
                // Only ERR_MDM_FAILED triggers release; it unbinds with the context captured by
                // this Init call and nulls _MDMLibService, so later API calls report
                // ERR_MDM_INTERNAL_NOT_INIT.
                if(resultCode == MDMResultCode.ERR_MDM_FAILED)
                    RS_MDM_Release(context); // release the connection on fatal error
                // Reads the field, not the captured parameter, so results go to whichever listener
                // the latest Init installed.
                MDMAPI.this.connectListener.onComplete(resultCode);
            }
        });

        // Applies a company key set before Init; an empty or null key is not pushed to the
        // connection.
        if(companyKey != null && companyKey.length() > 0)
            _MDMLibService.setCompanyKey(companyKey);

        Log.d(TAG, "MDMAPI init alloc RemoteMDMServiceConn");
        // Stored before binding, so downloadAgent can build a URL even when the bind later fails.
        SERVER_URL = serverUrl;
        Log.d(TAG, "MDMAPI RS_MDM_Init:: serverUrl: "+SERVER_URL);
        try {
            //Service Connection
            Intent intent = new Intent().setAction(ACTION_REMOTE_SERVICE);
            // Restricting the intent to the configured package keeps the bind from resolving to
            // another app that declares the same action.
            intent.setPackage(MGUARD_PACKAGE_NAME);
            // bindService returning false means the service could not be found or bound; the
            // listener is then called directly rather than through the wrapper, so no release
            // happens.
            if(!context.bindService(intent , _MDMLibService, Context.BIND_AUTO_CREATE))
                connectListener.onComplete(MDMResultCode.ERR_MDM_FAILED);
        } catch(Exception e) {
            // Any exception from binding is printed and reported as ERR_MDM_FAILED to the caller's
            // listener.
            e.printStackTrace();
            connectListener.onComplete(MDMResultCode.ERR_MDM_FAILED);
        }
    }

    /**
     * Uses the context stored by the deprecated getInstance, then sets the FileProvider authority
     * through the next overload.
     */
    @Deprecated
    public void RS_MDM_Init(String serverUrl, String authorities, MGuardConnectionListener connectListener) {
        RS_MDM_Init(_mContext, serverUrl, authorities, connectListener);
    }

    /**
     * The authority is stored after Init returns, so it is set even when Init stopped early
     * because mGuard is not installed.
     */
    public void RS_MDM_Init(Context context, String serverUrl, String authorities, MGuardConnectionListener connectListener) {
        RS_MDM_Init(context, serverUrl, connectListener, null);
        // Needed before RS_MDM_InstallAgent or a store-app download, because Util.installAPK
        // receives this value.
        this.authoritiesFileProvider = authorities;
    }

    /**
     * Same as the previous overload, but also forwards a custom mGuard package name to the core
     * Init.
     */
    public void RS_MDM_Init(Context context, String serverUrl, String authorities, MGuardConnectionListener connectListener, String packageName) {
        RS_MDM_Init(context, serverUrl, connectListener, packageName);
        this.authoritiesFileProvider = authorities;
    }

    /**
     * Set the company key.
     * @param companyKey Company Key
     * @category Core
     */
    public void RS_MDM_SetCompanyKey(String companyKey) {
        // The key is kept even when no connection exists yet, so a later Init can apply it.
        this.companyKey = companyKey;
        // Pushes the key into an already bound connection right away; null or empty keys are
        // stored here but never sent.
        if(_MDMLibService != null && companyKey != null && companyKey.length() > 0)
            _MDMLibService.setCompanyKey(companyKey);
    }

    /**
	 * Release mGuard SDK.
     * @category Core
     */
    public void RS_MDM_Release(Context context) {
    	// If the context fails the check, the connection is neither unbound nor cleared.
    	if(!Util.checkParams(context))
            return;

    	//unbind Service
        if(_MDMLibService != null) {
            try {
                // Unbinding an unbound connection throws, for example when the bind itself failed;
                // the exception is only logged so the field is still cleared.
                context.unbindService(_MDMLibService);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            // Clearing the field makes every later API call report ERR_MDM_INTERNAL_NOT_INIT until
            // Init runs again.
            _MDMLibService = null;
        }
    }

    /**
     * Check installed mGuard and install status in this phone.
     * @param callbackListener callback listener
     * @category Core
     */
    @Deprecated
    public void RS_MDM_CheckAgent(MGuardCallbackListener callbackListener) {
        RS_MDM_CheckAgent(_mContext, callbackListener);
    }

    /**
     * Check installed mGuard and install status in this phone.
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_CheckAgent(Context context, MGuardCallbackListener callbackListener)	{
    	// Checks run in a fixed order and stop at the first problem: installation, then login
    	// state, then rooting, then the service's own agent check.
    	if(!Util.checkParams(context, callbackListener))
            return;

    	// Requires a live connection; without one the listener gets ERR_MDM_INTERNAL_NOT_INIT
    	// before any install check runs.
    	if(_MDMLibService != null)	{
            // The installation is re-checked here because the mGuard app may have been removed
            // after Init succeeded.
            boolean isInstall = Util.isInstalledApp(context, MGUARD_PACKAGE_NAME);
            Log.d(TAG, "RS_MDM_CheckList:: MDM 설치유무 체크: "+isInstall);
            if(!isInstall) {
                callbackListener.onCompleted(MDMResultCode.ERR_MDM_NOT_INSTALLED,"");
                return;
            }
            // Any login state other than ERR_MDM_SUCCESS is reported as ERR_MDM_NOT_LOGIN, so the
            // specific code from getLoginStat is not passed on.
            int ret = _MDMLibService.getLoginStat();
            Log.d(TAG, "RS_MDM_CheckList:: 로그인 유무 체크: "+ret);
            if(ret != MDMResultCode.ERR_MDM_SUCCESS) {
                callbackListener.onCompleted(MDMResultCode.ERR_MDM_NOT_LOGIN,"");
                return;
            }
            // Only the exact code ERR_MDM_DEVICE_ROOTING stops the flow; any other return from
            // isRooting continues to checkAgent.
            ret = _MDMLibService.isRooting();
            Log.d(TAG, "RS_MDM_CheckList:: MDM 루팅유무 체크: "+ret);
            if(ret == MDMResultCode.ERR_MDM_DEVICE_ROOTING) {
                callbackListener.onCompleted(MDMResultCode.ERR_MDM_DEVICE_ROOTING,"");
                return;
            }
            // Only when all local checks pass is the final result left to the connection, which
            // reports it through the same listener.
            _MDMLibService.checkAgent(callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Retrieve the user information installed mGuard Client App.
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_GetDeviceUserInfo(MGuardCallbackListener callbackListener)   {
        // If the listener is rejected, nothing is reported; otherwise the connection answers
        // through it.
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)  {
            _MDMLibService.getDeviceUserInfo(callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Login check for office use
     *
     * @param optionMap Login parameters, sent as "key|value" entries
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_LoginOfficeCheck(Map<String, String> optionMap, MGuardCallbackListener callbackListener)   {
        // A null map or listener returns silently, so the caller receives no callback.
        if(!Util.checkParams(optionMap, callbackListener))
            return;

        if(_MDMLibService != null)  {
            // Each entry is flattened to "key|value"; for example {"id":"a"} becomes ["id|a",
            // "packageName|com.example"] once the caller's package is appended.
            List<String> list = new ArrayList<>();
            for(Map.Entry<String, String> e : optionMap.entrySet()) {
                list.add(e.getKey() + "|" + e.getValue());
            }
            // Added after the caller's entries, so a caller-supplied "packageName" key ends up in
            // the list alongside this one.
            list.add("packageName" + "|" +callerPackageName);
            _MDMLibService.officeLoginCheck(list, callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Login official use function
     *
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_LoginOffice(MGuardCallbackListener callbackListener)   {
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)  {
            // Soft login: forceUse is passed as false, matching the overload below when it is
            // called with false.
            _MDMLibService.officeLogin(callerPackageName, false, callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Login official use function
     *
     * @param forceUse hard login flag
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_LoginOffice(boolean forceUse, MGuardCallbackListener callbackListener) {
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)  {
            // Passes the caller's flag through unchanged; the two-argument overload differs from
            // the one-argument form only in this value.
            _MDMLibService.officeLogin(callerPackageName, forceUse, callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Logout official use function
     *
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_LogoutOffice(MGuardCallbackListener callbackListener)   {
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)  {
            // Soft logout with forceUse false, mirroring RS_MDM_LoginOffice.
            _MDMLibService.officeLogout(callerPackageName, false, callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Logout official use function
     *
     * @param forceUse hard logout flag
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_LogoutOffice(boolean forceUse, MGuardCallbackListener callbackListener) {
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)  {
            _MDMLibService.officeLogout(callerPackageName, forceUse, callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Start to download and install mGuard from mGuard MDM Server.
     * @param callbackListener callback listener
     * @category Core
     */
    @Deprecated
    public void RS_MDM_InstallAgent(FileDownloadProgressListener callbackListener) {
        RS_MDM_InstallAgent(_mActivity, callbackListener);
    }

    /**
     * Start to download and install mGuard from mGuard MDM Server.
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_InstallAgent(Activity activity, FileDownloadProgressListener callbackListener) {
        // Requires a bound connection even though the download itself only uses SERVER_URL;
        // without one, onFailed is called and nothing is downloaded.
        if(!Util.checkParams(activity, callbackListener))
            return;

        if(_MDMLibService != null)  {
            // The download runs through a progress dialog on this activity, and the listener is
            // notified from the main-looper handler built in downloadAgent.
            downloadAgent(activity, callbackListener);
        }
        else
            callbackListener.onFailed();
    }

    /**
     * Check whether the agent download URL of this server can be downloaded
     * @param serverUrl mGuard server URL
     * @param callbackListener Callback interface
     * @category Core
     */
    public void RS_MDM_CheckDownloadable(String serverUrl, final MGuardCallbackListener callbackListener) {
        // Unlike most methods, this one does not need a bound service; it only needs a non-empty
        // serverUrl and a listener.
        if(!Util.checkParams(callbackListener))
            return;

        // An empty or null URL is rejected synchronously with ERR_MDM_INTERNAL_INVALID_PARAMETER
        // and a message naming the problem.
        if(serverUrl == null || serverUrl.length() < 1) {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_INVALID_PARAMETER, "serverUrl is empty.");
            return;
        }

        // The company key current at call time goes into the URL; a key set afterwards does not
        // affect this check.
        final String downloadUrl = getDownloadUrl(serverUrl, companyKey);
        // The network probe runs on a new background thread, so the listener is called on that
        // thread rather than on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = DownloadProcessor.checkDownloadable(downloadUrl);
                // The URL that was probed is returned as the message for both success and failure,
                // so the caller can show or reuse it.
                callbackListener.onCompleted(result ? MDMResultCode.ERR_MDM_SUCCESS : MDMResultCode.ERR_MDM_FAILED, downloadUrl);
            }
        }).start();
    }

    /**
     * Control device of mobile office
	 * <br><b><span STYLE="color:red;">DEPRECATED</span></b></br>
     * @param flag This field explains the device policy flag.<br> bitwise (hardware|setting).
     * @param callbackListener callback listener
     * @category Core
     * @deprecated
     */
    @Deprecated
    public void RS_MDM_HwContrl(int flag, MGuardCallbackListener callbackListener) {
        // The flag is a bitwise OR of FLAG_POLICY_ constants; for example FLAG_POLICY_BLOCK_WIFI |
        // FLAG_POLICY_BLOCK_CAMERA gives 0x41, which is passed unchanged to officeBlock with the
        // caller's package name.
        if(!Util.checkParams(flag, callbackListener))
            return;

        if(_MDMLibService != null)	{
            _MDMLibService.officeBlock(callerPackageName, flag, callbackListener);
		}
		else	{
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
		}
    }

    /**
     * Log in directly with user credentials
     * @param userId 	 user id
     * @param identifier password
     * @category Core
     */
    public int RS_MDM_LoginDirectly(String userId, String identifier, MGuardCallbackListener callbackListener) {
        // The result is returned instead of being sent to the listener when parameters fail or the
        // service is unbound; the listener is then never called.
        if(!Util.checkParams(userId, identifier, callbackListener))
            return MDMResultCode.ERR_MDM_FAILED;

        // With a connection, the return value and any callbacks both come from loginDirectly.
        if(_MDMLibService != null)
		{
			return _MDMLibService.loginDirectly(userId, identifier, callbackListener);
		}
		else
			return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Launch Client App for mGuard
     * @category Core
     */
    @Deprecated
    public int RS_MDM_GOMDMLogin()	{
        return RS_MDM_GOMDMLogin(this._mContext);
    }
    
    /**
     * Launch Client App for mGuard
     * @category Core
     */
    public int RS_MDM_GOMDMLogin(Context context)	{
        // Returns ERR_MDM_FAILED without launching anything if the context is rejected.
        if(!Util.checkParams(context))
            return MDMResultCode.ERR_MDM_FAILED;

        // A bound connection is required even though launching only uses the package manager, so
        // the launch fails with ERR_MDM_INTERNAL_NOT_INIT before Init.
        if(_MDMLibService != null)
		{
            // Uses MGUARD_PACKAGE_NAME, including any override from Init; a null launch intent
            // means the package or its launcher activity is absent.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(MGUARD_PACKAGE_NAME);
            if(launchIntent == null)
                return MDMResultCode.ERR_MDM_NOT_INSTALLED;
            context.startActivity(launchIntent);
            return MDMResultCode.ERR_MDM_SUCCESS;
		}
		else
			return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Send data to mGuard for office use
     * @param packageName package name
     * @param dataType data type
     * @param data data
     * @param callApp calling app
     * @param callbackListener callback listener
     * @category Core
     */
    public int RS_MDM_SendDataOffice(String packageName, String dataType, String data, String callApp, MGuardCallbackListener callbackListener) {
        // No parameter check is done here; all arguments go to officeSendData as given, and its
        // return value is passed back.
        if(_MDMLibService != null)	{
            return _MDMLibService.officeSendData(packageName, dataType, data, callApp, callbackListener);
        }
        else	{
            return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
        }

    }

    /**
     * Return the login state of mGuard.
     * @category Core
     */
    public int RS_MDM_CheckPermission() {
        // The initial 0 is always replaced by one of the two branches below.
        int ret = 0;
        if(_MDMLibService != null)	{
            // Returns the raw login state from the service, unlike RS_MDM_CheckAgent, which folds
            // any failure into ERR_MDM_NOT_LOGIN.
            ret = _MDMLibService.getLoginStat();
        }
        else	{
            ret = MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
        }

        return ret;
    }

    /**
     * Not supported; always returns -10000.
     * @category Core
     */
    public int RS_MDM_DeleteAgent() {
        if(_MDMLibService != null)	{
            
        }

        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Not supported; always returns -10000.
     * @category Core
     */
    @Deprecated
    public int RS_MDM_DirectlyLogin(String TLV_e) {

        if(_MDMLibService != null)  {
        }

        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Not supported; always returns -10000.
     * @category Core
     * @deprecated
     */
    @Deprecated
    public int RS_MDM_CheckMobileOffice(String TLV_a) {
        if(_MDMLibService != null)	{
        }

        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Not supported; always returns -10000.
     * @category Core
     * @deprecated
     */
    @Deprecated
    public int RS_MDM_CheckVaccine() {
        if(_MDMLibService != null)	{
        }

        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }
    
    /**
     * Package-private accessors give other classes in this package read and write access to the
     * pattern code held by the singleton.
     */
    int getPatternCode() {
    	return patternCode;
    }
    
    void setPatternCode(int patternCode) {
    	this.patternCode = patternCode;
    }
    
    /**
     * Returns "0000" until setOfficeCode stores another value; the value is kept only in this
     * instance's memory.
     */
    String getOfficeCode() {
    	return officeCode;
    }
    
    void setOfficeCode(String officeCode) {
    	this.officeCode = officeCode;
    }

    /**
     * Builds the agent URL from a base URL and an optional key; for example base "S" with key "a
     * b" gives "S/all/files/androidDownloadAgent.do?companyKey=a+b".
     */
    private String getDownloadUrl(String serverUrl, String companyKey) {
        String downloadUrl = serverUrl + AGENT_DOWNLOAD_API;
        // With a null or empty key the URL has no query string at all.
        if(companyKey != null && companyKey.length() > 0) {
            try {
                // URL-encoding keeps characters such as '&' or spaces in the key from breaking the
                // query string.
                downloadUrl += "?companyKey=" + URLEncoder.encode(companyKey, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // If encoding throws, the exception is printed and the URL is returned without the key.
        return downloadUrl;
    }

    /**
     * Downloads the agent APK into the activity's external files folder and starts installation
     * when the download finishes.
     */
    private void downloadAgent(final Activity activity, final FileDownloadProgressListener fileDownloadCallbackListener) {
        Log.i(TAG, "downloadWebLink");
        // Uses the SERVER_URL stored by Init and the company key held at the time of this call.
        String downloadUrl = getDownloadUrl(SERVER_URL, companyKey);

        final String[] sourceUrls = {downloadUrl};
        // One source and one destination array of equal length; the file is always named
        // mGuard.apk, so each download overwrites the previous one.
        final String[] destFiles = {activity.getExternalFilesDir(null) + File.separator +"mGuard.apk"};
        // Built on the main looper so the handler callbacks, the install call and the listener all
        // run on the UI thread.
        DownloadProcessor.DownloadHandler handler = new DownloadProcessor.DownloadHandler(Looper.getMainLooper()) {
            /**
             * 다운로드 완료
             */
            @Override
            public void sendFinished() {
                Log.i(TAG, "sendFinished");
                try {
                    // Short pause before installing, run on the main thread; an interruption is
                    // ignored and installation still goes ahead.
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                // Passes the base name "mGuard", the same name used for the destination file,
                // together with the FileProvider authority from Init.
                Util.installAPK(activity, "mGuard", authoritiesFileProvider);

                if(fileDownloadCallbackListener != null)
                    fileDownloadCallbackListener.onCompleted();
            }
            /**
             * 다운로드 실패
             * @param errmsg
             */
            @Override
            public void sendError(String errmsg) {
                // Download errors and aborts both end in onFailed, so the listener cannot tell
                // them apart.
                Log.i(TAG, "sendError");
                if(fileDownloadCallbackListener != null)
                    fileDownloadCallbackListener.onFailed();
            }

            /**
             * 다운로드 취소 및 포기
             */
            @Override
            public void sendAborted() {
                // A cancelled or abandoned download is reported to the listener the same way as an
                // error.
                Log.i(TAG, "sendAborted");
                if(fileDownloadCallbackListener != null)
                    fileDownloadCallbackListener.onFailed();
            }
        };
        // The dialog owns the download and reports back only through the handler; the count
        // argument 1 matches the single-element URL and file arrays.
        FileDownloadProgressDialog fileDownloadManager = new FileDownloadProgressDialog(activity, handler);
        fileDownloadManager.download(1, sourceUrls, destFiles, true);
    }

    /**
     * Request the Fido pattern.
     * @param officeCode office code
     * @param certListener callback listener
     * @category Fido
     */
    public void RS_MDM_GetFidoPattern(String officeCode, MGuardCallbackListener certListener) {
        // callerPackageName is included in the check because it stays null until Init gets past
        // its own parameter check.
        if(!Util.checkParams(callerPackageName, certListener))
            return;

        // Stays 0 when the service is unbound, so the log line below then shows 0 even though the
        // listener received ERR_MDM_INTERNAL_NOT_INIT.
        int res = 0;
        if(_MDMLibService != null)
            res = _MDMLibService.getFidoPattern(callerPackageName, officeCode, certListener);
        else
            certListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");

        // Logs only the synchronous return of getFidoPattern; the actual result arrives through
        // certListener.
        Log.d(TAG, "Fido Init Result : "+res);
    }

    /**
     * Request Fido authentication.
     * @param userId user id, null is treated as empty
     * @param officeCode office code
     * @param fidoAuthCallbackListener callback listener
     * @category Fido
     */
    public void RS_MDM_FidoAuth(String userId, String officeCode, MGuardCallbackListener fidoAuthCallbackListener) {
        // A null userId is replaced with an empty string so it does not fail the parameter check
        // below.
        if (userId == null)
            userId = "";

        // officeCode is not checked here and is passed to the service even when null.
        if(!Util.checkParams(userId, callerPackageName, fidoAuthCallbackListener))
            return;

        // Starts at -1, which is what gets logged when the service is unbound.
        int res = -1;
        if(_MDMLibService != null)
            res = _MDMLibService.getFidoAuthResult(userId, callerPackageName, officeCode, fidoAuthCallbackListener);
        else
            fidoAuthCallbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");

        Log.d(TAG, "Fido Auth Result : "+res);
    }

    /**
     * Open Fido registration in mGuard; requires the user to be logged in.
     * @param callbackListener callback listener
     * @category Fido
     */
    @Deprecated
    public void RS_MDM_FidoGoRegister(MGuardCallbackListener callbackListener) {
        // Deprecated path that refuses to open FIDO registration unless mGuard reports a logged-in
        // user.
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)	{
            int ret = _MDMLibService.getLoginStat();
            Log.d(TAG, "RS_MDM_FidoGoRegister:: 로그인 유무 체크: "+ret);
            // Any non-success login state is reported as ERR_MDM_NOT_LOGIN with a message, and
            // registration is not attempted.
            if(ret != MDMResultCode.ERR_MDM_SUCCESS) {
                callbackListener.onCompleted(MDMResultCode.ERR_MDM_NOT_LOGIN,"로그인 되어 있지 않음");
                return;
            }
            // Registration and its result are handled by the connection and reported through the
            // same listener.
            _MDMLibService.goFidoRegister(callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * @return version of this SDK
     * @category Core
     */
    public String RS_MDM_getVersion() {
        return API_VER;
    }

    /**
     * Request the OTP configuration.
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_GetOtpValue(MGuardCallbackListener callbackListener) {
        // The OTP configuration comes back asynchronously through the listener; this method
        // returns nothing itself.
        if(!Util.checkParams(callbackListener))
            return;

        if(_MDMLibService != null)	{
            _MDMLibService.getOtpConfig(callbackListener);
        }
        else {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Forwards transaction and user identifiers to officeAuth without any parameter check; a null
     * callback fails only when the service is unbound and the else branch calls it.
     */
    public void RS_MDM_AuthOffice(String servTrId, String trId, String servId, String userId, MGuardCallbackListener callback) {
        if(_MDMLibService != null)	{
            _MDMLibService.officeAuth(servTrId, trId, servId, userId, callback);
        }
        else	{
            callback.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT,"");
        }
    }

    /**
     * Get vpn status
     * @param callbackListener callback listener
     * @category Core
     */
    public int RS_MDM_GetVPNStatus(MGuardCallbackListener callbackListener) {
        // Returns ERR_MDM_FAILED directly if the listener is rejected; otherwise the return value
        // comes from getSGVPNStatus.
        if(!Util.checkParams(callbackListener))
            return MDMResultCode.ERR_MDM_FAILED;

        if(_MDMLibService != null)	{
            return _MDMLibService.getSGVPNStatus(callbackListener);
        }
        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     *  Check whether the business app is the latest version.
     * @param strPackageName PackageName of the businesses app
     * @param activity Activity used for the download dialog
     * @param doUseDownload Download and install the latest app when it is outdated
     * @param listener callback listener
     * - 0 : latest version, or download completed
     * - -202 : not the latest version
     * - Others : error code and message
     * @category Core
     */
    public int RS_MDM_CheckLatestStoreApp(String strPackageName, final MGuardCallbackListener listener, final Activity activity, final boolean doUseDownload) {

        // Without a connection the method returns ERR_MDM_INTERNAL_NOT_INIT and the listener is
        // never called.
        if(_MDMLibService != null)	{
            return _MDMLibService.checkLatestStoreApp(strPackageName, new MGuardCallbackListener() {
                @Override
                public void onCompleted(int result, String msg) {
                    // Success is passed on with a fixed message, replacing whatever message the
                    // service sent.
                    if(result == MDMResultCode.ERR_MDM_SUCCESS){
                        listener.onCompleted(result, "최신 버전 업무 앱 입니다.");
                    } else if(result == MDMResultCode.ERR_MDM_APP_NOT_LAST_VERSION) {
                        // When downloading is enabled, the service message must be JSON carrying
                        // "appInstallUrl" and "appNm"; without it only the not-latest code is
                        // reported.
                        if(doUseDownload){
                            String strAppName = null;
                            String strInstallUrl = null;
                            try {
                                // JSONObject.getString throws when a key is missing or msg is not
                                // valid JSON, which routes to the failure branch.
                                JSONObject jObjAppInfo = new JSONObject(msg);
                                strInstallUrl = jObjAppInfo.getString("appInstallUrl");
                                strAppName = jObjAppInfo.getString("appNm");
                                Log.d(TAG, "strInstallUrl " + strInstallUrl);
                            } catch (Exception e) {
                                // A parse failure is reported as ERR_MDM_FAILED, and no download
                                // is started.
                                listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "서버와 접속이 원활하지 않습니다.");
                                return;
                            }
                            // appNm becomes the APK file name, so downloadStoreApp checks that the
                            // resulting path stays inside the download folder.
                            downloadStoreApp(activity, strAppName, strInstallUrl, new FileDownloadProgressListener() {
                                @Override
                                public void onCompleted() {
                                    // The result is posted to the main looper so the caller's
                                    // listener runs on the UI thread regardless of which thread
                                    // reported the download outcome.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onCompleted(MDMResultCode.ERR_MDM_SUCCESS, "업무 앱 다운로드를 완료 하였습니다.");
                                        }
                                    });
                                }

                                @Override
                                public void onFailed() {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "업무 앱 다운로드를 실패 하였습니다.");
                                        }
                                    });
                                }

                            });
                        } else {
                            // Without download permission the not-latest code is returned as is,
                            // with a fixed message.
                            listener.onCompleted(result, "최신 버전 앱이 아닙니다.");
                        }
                    }else {
                        // Any other code, such as a service error, is forwarded with the service's
                        // own message.
                        listener.onCompleted(result, msg);
                    }

                }
            });
        }

        // Reached only when the service is unbound, because the bound branch returns
        // checkLatestStoreApp's value.
        return MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT;
    }

    /**
     * Download a business application to this app's external files folder and install it.
     * @param activity activity activity
     * @param strAppNm business application name
     * @param strInstallUrl business application download address
     * @param listener notified when the download finishes or fails
     * @category Core
     */
    private void downloadStoreApp(final Activity activity, final String strAppNm, final String strInstallUrl, final FileDownloadProgressListener listener) {
        // Same download-and-install flow as downloadAgent, but the URL and file name come from the
        // server's app info rather than the mGuard server path.
        Log.i(TAG, "downloadStoreApp");
        final String[] sourceUrls = { strInstallUrl };
        // Kept as a File so the containment check below can compare canonical paths against this
        // folder.
        final File baseDir = activity.getExternalFilesDir(null);
        // The file name is built from strAppNm; a name such as "../x" would point outside baseDir,
        // and the next check rejects that.
        final String[] destFiles = { baseDir.getAbsolutePath() + File.separator + strAppNm + ".apk" };
        // A path that leaves the folder ends with onFailed before any download begins.
        if(!isInsideDirectory(baseDir, new File(destFiles[0]))) {
            Log.i(TAG, "invalid app name");
            if(listener != null)
                listener.onFailed();
            return;
        }
        // The handler runs on the main looper, so the install call and listener callbacks happen
        // on the UI thread.
        DownloadProcessor.DownloadHandler handler = new DownloadProcessor.DownloadHandler(Looper.getMainLooper()) {
            /**
             * 다운로드 완료
             */
            @Override
            public void sendFinished() {
                Log.i(TAG, "sendFinished");
                try {
                    // Brief pause before installation; unlike downloadAgent, an interruption here
                    // is printed before installation proceeds.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The app name passed to Util.installAPK is the same base name used for the
                // downloaded file.
                Util.installAPK(activity, strAppNm, authoritiesFileProvider);
                if(listener != null)
                    listener.onCompleted();
            }
            /**
             * 다운로드 실패
             * @param errmsg
             */
            @Override
            public void sendError(String errmsg) {
                // Errors and aborts both map to onFailed, which CheckLatestStoreApp turns into
                // ERR_MDM_FAILED.
                Log.i(TAG, "sendError");
                if(listener != null)
                    listener.onFailed();
            }

            /**
             * 다운로드 취소 및 포기
             */
            @Override
            public void sendAborted() {
                Log.i(TAG, "sendAborted");
                if(listener != null)
                    listener.onFailed();
            }
        };
        FileDownloadProgressDialog fileDownloadManager = new FileDownloadProgressDialog(activity, handler);
        fileDownloadManager.download(1, sourceUrls, destFiles, true);
    }

    /**
     * Returns true only when file resolves to a path under baseDir after canonicalization, which
     * removes "..", "." and symbolic links.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            // Canonical paths are compared so that, for example, "base/../other/a.apk" is judged
            // by where it really points.
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/files2/a.apk" from passing as
            // inside "/data/files".
            if(!basePath.endsWith(File.separator))
                basePath += File.separator;
            // A file that is exactly the base folder does not match, because the base path now
            // ends with a separator.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    /**
     * Device control on remote service
     * @param controlMap Restrict Map
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_ForceRestrict(Map<Restrict.Key, Restrict.Value> controlMap, final MGuardCallbackListener callbackListener) {
        // Restrict.convertPrimitiveMap turns the typed map into the form the service call takes,
        // and the caller's package identifies the requester.
        if(_MDMLibService != null) {
            // The callback is passed through as is; a null callback is not checked on this path.
            _MDMLibService.officeForceDeviceRestrict(callerPackageName, Restrict.convertPrimitiveMap(controlMap), callbackListener);
        } else if(callbackListener != null) {
            // Unlike most methods, the not-initialized result carries a null message, and a null
            // callback is skipped instead of being called.
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT, null);
        }
    }

    /**
     * Check for a forged app
     * @param callbackListener callback listener
     * @category Core
     */
    public void RS_MDM_CheckForgeApp(final MGuardCallbackListener callbackListener) {
        // Asks the service to check the caller's package; on an unbound service a non-null
        // callback receives ERR_MDM_INTERNAL_NOT_INIT with a null message.
        if(_MDMLibService != null) {
            _MDMLibService.checkForgeApp(callerPackageName, callbackListener);
        } else if(callbackListener != null) {
            callbackListener.onCompleted(MDMResultCode.ERR_MDM_INTERNAL_NOT_INIT, null);
        }
    }
}
