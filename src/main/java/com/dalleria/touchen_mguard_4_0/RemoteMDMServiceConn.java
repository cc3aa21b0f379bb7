/*
 * Connects the app to a remote monitor service bound over AIDL. Android calls onServiceConnected
 * and onServiceDisconnected, which set or clear the proxy imm and report the change to the
 * connection listener. Each request method tests imm first, then either returns a value directly
 * or hands the remote side an IMdmMonitorListener stub. The stub's answer arrives on a binder
 * thread and is reposted to the main looper before the caller's listener runs. companyKey switches
 * checkAgent and loginDirectly to their Ex variants. getFidoPattern and getFidoAuthResult share a
 * pattern code and an office code held by the MDMAPI singleton, so the pattern call has to come
 * first for the same company code.
 */
package com.dalleria.touchen_mguard_4_0;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.dalleria.touchen_mguard_4_0.remote.aidl.IMdmMonitor;
import com.dalleria.touchen_mguard_4_0.remote.aidl.IMdmMonitorListener;

import java.util.List;
import java.util.Map;

public class RemoteMDMServiceConn implements ServiceConnection {
    private static final String TAG = RemoteMDMServiceConn.class.getSimpleName();
    
    /**
     * Told ERR_MDM_SUCCESS when the binding completes and ERR_MDM_FAILED when it is lost. It is
     * cleared on disconnect, so a later reconnect delivered to this same object reports nothing.
     */
    private MDMAPI.MGuardConnectionListener connectListener;
    /**
     * When non-null and non-empty, checkAgent and loginDirectly call the Ex variants that carry
     * this key; otherwise they call the plain variants. It must be set before those calls to take
     * effect.
     */
    private String companyKey;
    /**
     * Binder proxy to the remote monitor. It is null before onServiceConnected and after
     * onServiceDisconnected, and each request method checks it first so it can answer
     * ERR_MDM_NOT_CONN.
     */
    IMdmMonitor imm = null;
    
    public RemoteMDMServiceConn(MDMAPI.MGuardConnectionListener _connectListener) {
    	connectListener = _connectListener;
    }
    
    void setCompanyKey(String companyKey) {
    	this.companyKey = companyKey;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder in the AIDL interface; from here on isConnected returns true and
        // requests reach the remote process.
        imm = IMdmMonitor.Stub.asInterface(service);
        Log.d(TAG, "onServiceConnected...");
        if (connectListener != null)
            connectListener.onComplete(MDMResultCode.ERR_MDM_SUCCESS);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // 불명활하게 프로세스가 죽으면(이 app에서 app을 죽여도) 이 곳으로 들어옴
        Log.d(TAG, "onServiceDisconnected...");
        // The listener hears of the loss before imm is cleared, so code it runs during this call
        // still sees isConnected as true.
        if (connectListener != null)
            connectListener.onComplete(MDMResultCode.ERR_MDM_FAILED);
        imm = null;
        // With the listener dropped, a later onServiceConnected on this object sets imm again but
        // notifies no one.
        connectListener = null;
    }

    /**
     * Synchronous call. It returns whatever the remote isLogin reports, ERR_MDM_NOT_CONN when
     * unbound, or ERR_MDM_FAILED if the call throws, for example with a RemoteException after the
     * remote process dies.
     */
    protected int getLoginStat() {
        int logInState = MDMResultCode.ERR_MDM_FAILED;
        try {
            if (imm != null) {
                logInState = imm.isLogin();
            } else
                logInState = MDMResultCode.ERR_MDM_NOT_CONN;
        } catch (Exception e) {
            e.printStackTrace();
            logInState = MDMResultCode.ERR_MDM_FAILED;
        }
        Log.d(TAG, "logInState: " + logInState);
        return logInState;
    }

    /**
     * 사외에서 오피스 앱 실행을 제한 하는 기능
     * 	@param pkgName 오피스 앱의 패키지명
     * 	@param _bLockConnection <ul>
     * 							<li>true (1) 차단설정  </li>
     * 							<li>false(0) 차단해제 </li>
     * 							</ul>
     * 	@param listener Callback listener
     */
    protected void officeBlock(final String pkgName, final int _bLockConnection, final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                // The result comes back later through this stub rather than as a return value, so
                // the stub is the only way listener learns the remote outcome.
                imm.officeBlock(pkgName, _bLockConnection, new IMdmMonitorListener.Stub() {
                    @Override
                    public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                        // callBackCompleted runs on a binder thread, so the values are copied into
                        // finals and the listener call is posted to the main looper. In this path
                        // the caller's listener therefore runs on the UI thread.
                        final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });
                        }
                    }
                });
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            // A throw from the remote call is reported the same synchronous way, as ERR_MDM_FAILED
            // with empty info.
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }
    
    /**
     * Passes the list unchanged to the remote officeLoginCheck and relays its answer through the
     * same main-thread callback pattern as officeBlock.
     */
    protected void officeLoginCheck(final List<String> officeLoginCheck, final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                imm.officeLoginCheck(officeLoginCheck, new IMdmMonitorListener.Stub() {
                    @Override
                    public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                        final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });
                        }
                    }
                });
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }

    /**
     * Calls the Ex form of the remote login and passes isHard through unchanged. The not-connected
     * and exception cases are reported synchronously, as in officeBlock.
     */
    protected void officeLogin(final String pkgName, final boolean isHard, final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                imm.officeLoginEx(pkgName, isHard, new IMdmMonitorListener.Stub() {
					@Override
					public void callBackCompleted(int resultCode,
							String strParam) throws RemoteException {
						final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });

                        }
					}
				});
            	
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }

    /**
     * Mirrors officeLogin but calls the remote officeLogoutEx, with the same arguments and the
     * same result handling.
     */
    protected void officeLogout(final String pkgName, final boolean isHard, final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                imm.officeLogoutEx(pkgName, isHard, new IMdmMonitorListener.Stub() {
					@Override
					public void callBackCompleted(int resultCode,
							String strParam) throws RemoteException {
						final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });

                        }
					}
				});	
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }

    /**
     * Synchronous query with no callback. It returns the remote value as-is, ERR_MDM_NOT_CONN when
     * unbound, or ERR_MDM_FAILED on an exception.
     */
    protected int isRooting(){
        int result = MDMResultCode.ERR_MDM_FAILED;
        try {
            if (imm != null)
                result = imm.isRooting();
            else
                result = MDMResultCode.ERR_MDM_NOT_CONN;
        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

    /**
     * Asks the remote side for device and user information. The text arrives as the info string of
     * the main-thread callback.
     */
    protected void getDeviceUserInfo(final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                imm.getDeviceUserInfo(new IMdmMonitorListener.Stub() {
					@Override
					public void callBackCompleted(int resultCode,
							String strParam) throws RemoteException {
						final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });

                        }
					}
				});
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }


    /**
     * The stub is built before the remote method is chosen, so both checkAgent variants share one
     * callback.
     */
    protected void checkAgent(final MDMAPI.MGuardCallbackListener listener) {
        try {
            if (imm != null) {
                IMdmMonitorListener.Stub stub = new IMdmMonitorListener.Stub() {
                    @Override
                    public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                        final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });

                        }
                    }
                };
                 // A companyKey of nonzero length selects checkAgentEx, which also receives the
                 // key; a null or zero-length key falls back to checkAgent.
                 if ((this.companyKey != null) && (this.companyKey.length() > 0)) {
                     imm.checkAgentEx(companyKey, stub);
                 } else {
                	 imm.checkAgent(stub);
                 }

            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        	}
         catch (Exception e) {
            e.printStackTrace();
            // Unlike the other callback methods, an exception here is reported as ERR_MDM_NOT_CONN
            // rather than ERR_MDM_FAILED.
            listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        }
    }


    /**
     * Returns the remote call's immediate result and later delivers the final outcome through
     * listener on the main thread. listener must be non-null, because the posted Runnable calls it
     * without a check.
     */
    protected int loginDirectly(final String id, final String pw, final MDMAPI.MGuardCallbackListener listener) {
        int result = 0;
        try {
            if (imm == null)
                return MDMResultCode.ERR_MDM_NOT_CONN;
            IMdmMonitorListener.Stub stub = new IMdmMonitorListener.Stub() {
                @Override
                public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                    final int error = resultCode;
                    final String info = strParam;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onCompleted(error, info);
                        }
                    });

                }
            };
             // Follows the same companyKey rule as checkAgent: a non-empty key selects
             // loginDirectlyEx, which also receives the key.
             if ((this.companyKey != null) && (this.companyKey.length() > 0)) {
                 result = imm.loginDirectlyEx(id, pw, companyKey, stub);
             } else {
                 result = imm.loginDirectly(id, pw, stub);
             }

        } catch (Exception e) {
            e.printStackTrace();
            // A throw yields ERR_MDM_FAILED as the return value; the listener is not called from
            // this path.
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }


    /**
     * Sends the package, company code, id and data to the remote side. The return value is the
     * remote's immediate answer, and listener, which must be non-null, gets the later result.
     */
    protected int officeSendData(String pkgName, String companyCode, String id, String data, final MDMAPI.MGuardCallbackListener listener){
        int result = 0;
        try {
            if (imm == null)
                return  MDMResultCode.ERR_MDM_NOT_CONN;


            result = imm.sendOfficeData(pkgName, companyCode, id, data, new IMdmMonitorListener.Stub() {
                @Override
                public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                    final int error = resultCode;
                    final String info = strParam;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onCompleted(error, info);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

    /**
     * First half of the FIDO flow. It fetches the pattern for pkgName and companyCode and stores
     * it in MDMAPI before the listener is told, so a following getFidoAuthResult can send it.
     */
    protected int getFidoPattern(String pkgName, final String companyCode, final MDMAPI.MGuardCallbackListener listener){
        int result = 0;
        try {
            if (imm == null)
                return  MDMResultCode.ERR_MDM_NOT_CONN;
            result = imm.getFidoPattern(pkgName, companyCode, new IMdmMonitorListener.Stub() {
				@Override
				public void callBackCompleted(int resultCode, String strParam)
						throws RemoteException {
					  final int error = resultCode;
	                  final String info = strParam;
	                  Handler handler = new Handler(Looper.getMainLooper());
	                  handler.post(new Runnable() {
	                      public void run() {
	                    	  Log.d(TAG, "getFidoPattern result :"+error);
	                    	  Log.d(TAG, "getFidoPattern info :"+info);
	                    	  // 응답의 첫 항목이 패턴 코드
	                    	  // The first comma-separated field of info is the pattern code. For
	                    	  // example, "2,abc" stores pattern code 2. An answer without one, such as
	                    	  // an error's empty info, stores -1.
	                    	  int code = -1;
	                    	  try {
	                    		  String[] infos = info.split(",");
	                    		  code = Integer.parseInt(infos[0]);
	                    	  } catch (NullPointerException | NumberFormatException e) {
	                    		  // code stays -1
	                    	  }
	                    	  // Both values are stored on the main thread before listener runs, so
	                    	  // a getFidoAuthResult started from inside the listener already reads
	                    	  // them.
	                    	  MDMAPI.getInstance().setPatternCode(code);
	                    	  // Remembering companyCode lets getFidoAuthResult detect a pattern
	                    	  // that was fetched for another company.
	                    	  MDMAPI.getInstance().setOfficeCode(companyCode);
	                    	  listener.onCompleted(error, info);
	                      }
	                  });
				}
			});

        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

    /**
     * Second half of the FIDO flow. It sends the stored pattern code together with userId, pkgName
     * and companyCode, then relays the remote outcome on the main thread.
     */
    protected int getFidoAuthResult(String userId, String pkgName, String companyCode, final MDMAPI.MGuardCallbackListener listener){
        int result = 0;
        try {
            if (imm == null)
                return  MDMResultCode.ERR_MDM_NOT_CONN;

            // A pattern kept for another office code is discarded. If getFidoPattern stored code 2
            // for company A and this call is for company B, the code is set to -1 and -1 is sent
            // instead of 2.
            if(!MDMAPI.getInstance().getOfficeCode().equals(companyCode))
                MDMAPI.getInstance().setPatternCode(-1);
            result = imm.getFidoAuthResult(userId, pkgName, companyCode,  MDMAPI.getInstance().getPatternCode(), new IMdmMonitorListener.Stub() {
                @Override
                public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                    final int error = resultCode;
                    final String info = strParam;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Log.d("mdmdebug", "getFidoAuthResult result :"+error);
                            Log.d("mdmdebug", "getFidoAuthResult info :"+info);
                            // Each auth result uses up the pattern by resetting it to -1, so
                            // another authentication needs a fresh getFidoPattern.
                            MDMAPI.getInstance().setPatternCode(-1);
                            listener.onCompleted(error, info);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

    /**
     * Asks the remote side to start its FIDO registration activity. The return value is the
     * remote's immediate answer, and the outcome comes through listener on the main thread.
     */
    protected int goFidoRegister(final MDMAPI.MGuardCallbackListener listener){
        int result = 0;
        try {
            if (imm == null)
                return  MDMResultCode.ERR_MDM_NOT_CONN;
            result = imm.goFidoRegisterActivity(new IMdmMonitorListener.Stub() {
				@Override
				public void callBackCompleted(int resultCode, String strParam)
						throws RemoteException {
					final int error = resultCode;
                    final String info = strParam;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                          	  listener.onCompleted(error, info);
                        }
                    });
				}
			});

        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

    /**
     * Calls the remote getOtpValue; the answer arrives as the info string in the main-thread
     * callback.
     */
    protected int getOtpConfig(final MDMAPI.MGuardCallbackListener listener){
        int result = 0;
        try {
            if (imm == null)
                return  MDMResultCode.ERR_MDM_NOT_CONN;
            result = imm.getOtpValue(new IMdmMonitorListener.Stub() {
				@Override
				public void callBackCompleted(int resultCode, String strParam)
						throws RemoteException {
                    final int error = resultCode;
                    final String info = strParam;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onCompleted(error, info);
                        }
                    });
				}
			});

        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

	/**
	 * Checks only whether the proxy is set, so a remote process that has died reads as connected
	 * until onServiceDisconnected clears imm.
	 */
	public boolean isConnected() {
		return imm != null;
	}
	
	protected  void officeAuth(String userId, String officeCode, String oneTimeString, String channelRef, final MDMAPI.MGuardCallbackListener listener){
        try {
            if (imm != null) {
                imm.officeAuth(userId, officeCode, oneTimeString, channelRef, new IMdmMonitorListener.Stub() {

                    // The callback's second string is named detailErrCode here, but it reaches the
                    // listener as the info argument, as in the other methods.
                    public void callBackCompleted(int resultCode, String detailErrCode) throws RemoteException {
                        final int error = resultCode;
                        final String errCode = detailErrCode;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, errCode);
                                }
                            });
                        }
                    }
                });
            } else
                listener.onCompleted(MDMResultCode.ERR_MDM_NOT_CONN, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(MDMResultCode.ERR_MDM_FAILED, "");
        }
    }

    /**
     * Returns the remote call's immediate value, ERR_MDM_NOT_CONN when unbound, or ERR_MDM_FAILED
     * on an exception. The status string itself reaches listener through the main-thread callback.
     */
    protected int getSGVPNStatus(final MDMAPI.MGuardCallbackListener listener) {
        int vpnStatus = MDMResultCode.ERR_MDM_FAILED;
        try {
            if (imm != null) {
           	 vpnStatus = imm.getSGVPNStatus(new IMdmMonitorListener.Stub() {
                public void callBackCompleted(int resultCode, String strStatus) throws RemoteException {
                      final int error = resultCode;
                      final String info = strStatus;

                      if (listener != null) {
                          Handler handler = new Handler(Looper.getMainLooper());
                          handler.post(new Runnable() {
                              public void run() {
                                  listener.onCompleted(error, info);
                              }
                          });
                      }
                  }
              });
            } else
            	vpnStatus = MDMResultCode.ERR_MDM_NOT_CONN;
            	
        } catch (Exception e) {
            e.printStackTrace();
            vpnStatus = MDMResultCode.ERR_MDM_FAILED;
            
        }
        return vpnStatus;
    }

    /**
     * The remote call's return value is not kept: this method returns 0 once the request is sent,
     * so the store check result is seen only through listener.
     */
    protected int checkLatestStoreApp(String strPackageName, final MDMAPI.MGuardCallbackListener listener) {
        int result = 0;
        try {
            if (imm != null) {
           	 imm.checkLatestStoreApp(strPackageName, new IMdmMonitorListener.Stub() {
               public void callBackCompleted(int resultCode, String strResult) throws RemoteException {
                   final int error = resultCode;
                   final String info = strResult;

                   if (listener != null) {
                       Handler handler = new Handler(Looper.getMainLooper());
                       handler.post(new Runnable() {
                           public void run() {
                               listener.onCompleted(error, info);
                           }
                       });
                   }
               }
            });
            } else
            	result = MDMResultCode.ERR_MDM_NOT_CONN;
            	
        } catch (Exception e) {
            e.printStackTrace();
            result = MDMResultCode.ERR_MDM_FAILED;
        }
        return result;
    }

	/**
	 * 사외 상태의 플랫폼의 기능을 제어 하는 기능
	 * 	@param pkgName 오피스 앱의 패키지명
	 *          @param controlMap <ul>
	 *                                                <li>PersonalModeControl.PERSONAL_MODE_CONTROL_CAMERA : 카메라 제어(Default: ENABLE)</li>
	 *                                                <li>PersonalModeControl.PERSONAL_MODE_CONTROL_SCREEN : 스크린 캡쳐 제어(Default: ENABLE)</li>
	 *                                                <li>PersonalModeControl.PERSONAL_MODE_CONTROL_USB : USB 제어(Default: ENABLE)</li>
	 *                                                <li>PersonalModeControl.PERSONAL_MODE_CONTROL_WIFI_TETHERING : 와이파이 테더링 제어(Default: ENABLE)</li>
	 *                                                <li>PersonalModeControl.PERSONAL_MODE_CONTROL_CALL : 전화 제어(Default: ENABLE)</li>
	 *                                    * </ul>
	 *          @param listener Callback listener
	 */
    protected void officeForceDeviceRestrict(final String pkgName, final Map<String, Integer> controlMap, final MDMAPI.MGuardCallbackListener listener) {
        // Default outcome when nothing below replaces it. strResult stays null except in the
        // unsupported and exception cases.
        int nRet = MDMResultCode.ERR_MDM_FAILED;
        String strResult = null;
        try {
            if (imm != null) {
            	nRet = imm.officeForceDeviceRestrict(pkgName, controlMap, new IMdmMonitorListener.Stub() {
                    @Override
                    public void callBackCompleted(int resultCode, String strParam) throws RemoteException {
                        final int error = resultCode;
                        final String info = strParam;
                        if (listener != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onCompleted(error, info);
                                }
                            });
                        }
                    }
                });
            
                // 1 이면 결과는 callback 으로 전달됨
                if (nRet == 1)
                	return;
            
                /** legacy OneGuard 의 경우 **/ 
                nRet = MDMResultCode.ERR_INTERNAL_UNSUPPORT;
                // Any remote return other than 1, for example 0, is handled as the legacy case:
                // the listener then gets ERR_INTERNAL_UNSUPPORT with this fixed text,
                // synchronously.
                strResult = "Added in OneGuard v1.0.2.7.4";
            } else
            	nRet = MDMResultCode.ERR_MDM_NOT_CONN;
            
        } catch (Exception e) {
        	nRet = MDMResultCode.ERR_MDM_FAILED;
        	// The exception's message, which may be null, becomes the info string.
        	strResult = e.getMessage();
            e.printStackTrace();
        }
        
        // A single synchronous report for each outcome that did not return early: unsupported, not
        // connected or failed.
        if (listener != null) {
        	listener.onCompleted(nRet, strResult);
        }
    }
    
    /**
     * Follows the same contract as officeForceDeviceRestrict: a remote return of 1 means the
     * answer comes later on the main thread, and any other result is reported to listener at once.
     */
    protected void checkForgeApp(final String strPackageName, final MDMAPI.MGuardCallbackListener listener) {
        int nRet = MDMResultCode.ERR_MDM_FAILED;
        String strResult = null;
    	try {
            if (imm != null) 
            {
            	nRet = imm.checkForgeApp(strPackageName, new IMdmMonitorListener.Stub() {
	                public void callBackCompleted(int resultCode, String strResult) throws RemoteException {
	                    final int error = resultCode;
	                    final String info = strResult;
	
	                    if (listener != null) 
	                    {
	                        Handler handler = new Handler(Looper.getMainLooper());
	                        
	                        handler.post(new Runnable() {
	                            public void run() {
	                            	listener.onCompleted(error, info);
	                            }
	                        });
	                    }
	            	}
	            });
            
                // 1 이면 결과는 callback 으로 전달됨
                if (nRet == 1)
                	return;
            
                /** legacy OneGuard 의 경우 **/ 
                nRet = MDMResultCode.ERR_INTERNAL_UNSUPPORT;
                // Non-1 returns are handled as in officeForceDeviceRestrict:
                // ERR_INTERNAL_UNSUPPORT with a fixed message.
                strResult = "Added in OneGuard v1.0.2.8.4";
            } 
            else
            	nRet = MDMResultCode.ERR_MDM_NOT_CONN;
            
        } catch (Exception e) {
			nRet = MDMResultCode.ERR_MDM_FAILED;
			strResult = e.getMessage();
            e.printStackTrace();
        }
        
        if (listener != null) 
        {
        	// Reached only for the unsupported, not-connected and failure cases, because the
        	// callback path has already returned above.
        	listener.onCompleted(nRet, strResult);
        }
    }

}
