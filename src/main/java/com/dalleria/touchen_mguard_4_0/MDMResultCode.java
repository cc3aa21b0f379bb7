package com.dalleria.touchen_mguard_4_0;

/**
 * Result and status codes shared by the MDM agent calls, the FIDO app and the FIDO server. Several
 * groups reuse the same numbers, so a code only has meaning together with the call or field it
 * came from. All members are compile-time constants that are inlined into callers, so a changed
 * value reaches callers only after they are rebuilt.
 */
public class MDMResultCode {
	/**
	 * 0 is also the value of OG_ERR_CODE_NO_ERROR and OGStatusError. In the OGStatus group, 0
	 * means not authenticated rather than success.
	 */
	public static final int ERR_MDM_SUCCESS 					                     =  0;		/** FIDO 제외하고 오프라인/온라인에서 최대한 사용할 수 있는 SUCCESS 코드 **/

	/**
	 * -1 and -2 are also OG_ERR_CODE_ERR_INVALID_OPERATION and OG_ERR_CODE_NO_SUCH_VERSION.
	 * RemoteMDMServiceConn reports -1 on most exceptions and -2 whenever the agent is not bound.
	 */
	public static final int ERR_MDM_FAILED							             = -1;		/** 처리 실패 **/
	public static final int ERR_MDM_NOT_CONN						             = -2;		/** 에이전트가 연결되어 있지 않음 **/
	
	/**
	 * The device state codes -10 to -14 share their values with OG_ERR_CODE_MISSING_VALUE through
	 * OG_ERR_CODE_INVALID_FACETID.
	 */
	public static final int ERR_MDM_DEVICE_ROOTING				 		         = -10;     /** Device 룻팅 단말 정보**/
	public static final int ERR_MDM_DEVICE_UNREGISTER 	                     	 = -11;	    /** Device 미등록 정보 **/
	public static final int ERR_MDM_DEVICE_STOP 		                    	 = -12;	    /** Device 만료 정보 **/
	public static final int ERR_MDM_DEVICE_LOST 		                    	 = -13;	    /** Device 분실 정보 **/

	public static final int ERR_MDM_FIND_HACKED_APP					  		     = -14;		/** 웹서버에 등록된 Hack App이 설치되어 있음 **/
	
	/**
	 * -100 to -106 are also the values of OG_SERVER_ERR_CODE_UNKNOWN through
	 * OG_SERVER_ERR_CODE_NOT_FOUND_META_INFO.
	 */
	public static final int ERR_MDM_NOT_INSTALLED					    		 = -100;	/** MDM 에이전트가 신규 설치된 환경임 **/
	public static final int ERR_MDM_NOT_LOGIN						    		 = -101;	/** MDM 에이전트에 사용자 Login 정보가 없음 **/
	public static final int ERR_MDM_AGENT_LAST_VERSION				             = -102;	/** MDM 에이전트 버전이 최신 버전 임 **/
	public static final int ERR_MDM_AGENT_NOT_LAST_VERSION			             = -103;	/** MDM 에이전트 버전이 최신 버전이 아님 **/
	public static final int ERR_SYSTEM_NOT_VALID_STATUS                          = -104;    /** 시스템 원격 명령이 실행 가능한 상태가 아님 (예: 메모리 용량) **/
	public static final int ERR_UNKOWN_VALID_STATUS                              = -105;    /** 시스템의 명령 실행 가능 체크 중 알수 없는 에러 발생 **/
	public static final int ERR_MDM_NOT_OFFICE_STATUS                            = -106;    /** 오피스 실행 되지 않은 상태 **/
	
	public static final int ERR_MDM_APP_NOT_LAST_VERSION			  		     = -202;	/** MDM 에이전트에서 응용의 버전이 최신 버전이 아님 **/
	public static final int ERR_MDM_APP_NOT_DEPLOYED				  		     = -206;	/** 설치되지 않은 app 실행 요구 **/
	
	
	public static final int ERR_MDM_SERVER_NETWORK_NOT_AVAILABLE	  		     = -1000;	/** MDM 에이전트에 네트워크 연결 오류 **/
	public static final int ERR_MDM_SERVER_NOT_AVAILABLE			   		     = -1001;	/** MDM 서버 주소를 찾을 수 없음 **/
	public static final int ERR_MDM_SERVER_ERROR					   		     = -1002;	/** MDM 서버 처리 오류 **/
	public static final int ERR_MDM_SERVER_EXPIRED_SESSION			   		     = -1003;	/** MDM 서버 세션 만료 **/
	public static final int ERR_MDM_ALLEADY_OFFICE_MODE               		     = -1004;   /** 이미 오피스 모드에 있음 **/
	public static final int ERR_MDM_ALLEADY_PERSONAL_MODE               		 = -1005;   /** 이미 개인영역 모드에 있음 **/
	public static final int ERR_MDM_SERVER_TIMEOUT               		     	 = -1006;   /** MDM 서버 응답 시간 초과 **/
	
	public static final int ERR_MDM_INTERNAL_NOT_INIT				   		     = -10000;	/** MDM PC Launcher 내부에서 오류 발생: Initialize 실패 **/
	public static final int ERR_MDM_INTERNAL_INVALID_PARAMETER		             = -10001;	/** MDM PC Launcher 내부에서 유효하지 않은 파라미터 전달됨 **/
	/**
	 * officeForceDeviceRestrict and checkForgeApp report this when the agent's immediate return
	 * value is not 1.
	 */
	public static final int ERR_INTERNAL_UNSUPPORT                               = -10002;  /** 설치된 OneGuard 에서 지원하지 않는 기능 **/
	
	/** mguard-fido app 에서 넘어오는 resultCode **/
	public static final int ERR_MDM_FIDO_SUCCESS                                 = 1200;    /** FIDO 인증 성공 **/
	/**
	 * The FIDO app codes are positive, so they never collide with the negative MDM agent codes.
	 */
	public static final int ERR_MDM_FIDO_FAIL                                    = 1404;    /** FIDO 인증 실패 **/
		
	public static final int OG_ERR_CODE_ERR_INVALID_OPERATION                    = -1;      /** 알 수 없는 에러 **/
	public static final int OG_ERR_CODE_NO_SUCH_VERSION                          = -2;      /** 해당 Version에 해당되는 URL이 없는경우 **/
	public static final int OG_ERR_CODE_ERROR_MANDANTORY                         = -3;      /** 필수요소가 없는지 확인 필요 **/
	public static final int OG_ERR_CODE_NO_SUCH_ALGORITHM                        = -4;      /** 해당 알고리즘으로 Digest시 UnsupportedEncodingException가 발생 **/
	public static final int OG_ERR_CODE_NO_MANDATORY_FIELD                       = -5;      /** Field값들 중 필수값들이 누락된 경우 **/
	public static final int OG_ERR_CODE_NOT_IMPLEMENTED                          = -6;      /** AAID Type을 확인할 수 없는 경우 **/
	public static final int OG_ERR_CODE_VERIFICATION_FAILED                      = -7;      /** 서명 검증에 실패한 경우 **/
	public static final int OG_ERR_CODE_EMPTY_VALUE                              = -8;      /** 요청 값중 빈 값이 있는경우 **/
	public static final int OG_ERR_CODE_NULL_VALUE                               = -9;      /** 요청 값중 NULL값이 있는 경우 **/
	public static final int OG_ERR_CODE_MISSING_VALUE                            = -10;     /** 요청 값중 누락된 값이   있는 경우 **/
	public static final int OG_ERR_CODE_BUFFER_SIZE_OUT                          = -11;     /** 버퍼 크기 이상의 응답이 온경우 **/
	public static final int OG_ERR_CODE_INVALID_VALUE                            = -12;     /** 유효하지 않은 요청 값이 있는 경우 **/
	public static final int OG_ERR_CODE_INVALID_JSON                             = -13;
	public static final int OG_ERR_CODE_INVALID_FACETID                          = -14;
	
	/**
	 * These are shorts, and every value in this group lies between 0 and 255.
	 */
	public static final short OG_ERR_CODE_NO_ERROR                               = 0;    /** 에러 없음 **/
	public static final short OG_ERR_CODE_WAIT_USER_ACTION                       = 1;    /** 사용자 생체인증 대기중 **/
	public static final short OG_ERR_CODE_INSECURE_TRANSPORT                     = 2;    /** 비보안 전송 **/
	public static final short OG_ERR_CODE_USER_CANCELLED                         = 3;    /** 사용자 인증 취소 **/
	public static final short OG_ERR_CODE_UNSUPPORTED_VERSION                    = 4;    /** 사용하는 생체인증 UAF 리소스를 지원하지 않음 **/
	public static final short OG_ERR_CODE_NO_SUITABLE_AUTHENTICATOR              = 5;    /** 생채인증을 사용할 수 있는 형식을 찾을 수 없음 **/
	public static final short OG_ERR_CODE_PROTOCOL_ERROR                         = 6;    /** Protocol Error **/
	public static final short OG_ERR_CODE_UNTRUSTED_FACET_ID                     = 7;
	public static final short OG_ERR_CODE_OVER_ATEMPT                            = 241;  /** 다중 생체 인증 시도로 인식 된 경우 **/
	public static final short OG_ERR_CODE_UNKNOWN                                = 255;  /** 알수 없는 에러 **/
	
	
	public static final int OG_SERVER_ERR_CODE_UNKNOWN                           = -100; /** 기타 서버 에러 (Server의 문제) **/
	public static final int OG_SERVER_ERR_CODE_UNKNOWN_OPERATION_CODE            = -101; /** operation 코드 (REG, AUTH) 이외의 값을 전송한 경우 **/
	public static final int OG_SERVER_ERR_CODE_NO_REQUIRED_FIELD                 = -102; /** JSON형식과 다르게 요청한 경우 **/
	public static final int OG_SERVER_ERR_CODE_BAD_REQUEST                       = -103; /** 기타 에러 **/
	public static final int OG_SERVER_ERR_CODE_VERIFY_FAILED_FCP                 = -104; /** FCP의 avator 인증 검증이 실패 했음을 의미 **/
	public static final int OG_SERVER_ERR_CODE_VERIFY_FAILED_SERVER_DATA         = -105; /** RegData나 SignedServerData의 내부 데이터 (keyID 등) 오류 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_META_INFO               = -106; /** Server의 AAID를 찾지 못한 경우 **/
	public static final int OG_SERVER_ERR_CODE_EXPIRED_TIME                      = -107; /** challenge 요청과 인증 요청간의 대기가 너무 심한 경우 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_DEVICE_INFO             = -108; /** 서버 측에서 전송 받은 디바이스 정보가 유효 하지 않은 경우 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_USER_IN_DEVICE_USER     = -109; /** 서버 측에서 사용자 정보를 찾을 수 없는 경우 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_REG_AUTHENTICATOR_IN_DEVICE = -110; /** 서버측에서 디바이스 정보와 인증자 정보를 찾을수 없는 경우 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_REG_AUTHENTICATOR_BY_AAID = -111;  /** 생체인증장치의 AAID 를 찾지 못한 경우 발생 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_AVAILABLE_AUTHENTICATOR =-112;     /** 생체인증장치가 등록되어 있지 않거나, 인증장치 레지스터리 등록시 사용 가능여부가 false 상태인 경우 **/
	public static final int OG_SERVER_ERR_CODE_INVALID_JSON                      =-113;     /** 요청데이터(AAID, auth_appId, redirect_uri, scope 요청정보) 가 잘못된 경우 **/
	public static final int OG_SERVER_ERR_CODE_UNEXPECTED_DATA                   =-114;     /** 생체 인증 장치에서 응답한 데이터가 유효하지 않은 경우 발생 **/
	public static final int OG_SERVER_ERR_CODE_UNSUPPORTED_ATTESTATION_TYPE      =-115;     /** 인증자 Attestation Type 이 지원되지 않은 경우 **/
	public static final int OG_SERVER_ERR_CODE_INVALID_RP_ID                     =-116;     /** authnrRegIF(authenticator) 파일에 정의된 RpID 가 아닌 다른 류태의 RpID 일 경우 발생 **/
	/**
	 * This group has no -117.
	 */
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_DEVICE_ID               =-118;     /** 디바이스의 아이디를 찾을 수 없는 경우 **/
	public static final int OG_SERVER_ERR_CODE_NOT_FOUND_CHALLENGE               =-119;     /** challenge 값을 찾을 수 없는 경우 발생 **/
	
	/**
	 * These are session states, not error codes. The values 4 to 7, 10 and 13 are unassigned.
	 */
	public static final int  OGStatusError									      = 0;    /** 해당사항 없음. ( Not Authenticated ) **/
	public static final int  OGStatusAuthenticateFido                             = 1;    /** fido만 인증 하는 경우 (아이디/패스워드는 따로 받아서 인증) **/
	public static final int  OGStatusAuthenticateIdPw							  = 2;    /** 기본 아이디/패스워드 인증 **/
	public static final int  OGStatusAuthenticateIdPwAndFido					  = 3;
	public static final int  OGStatusSSOLetParsingError                           = 8;    /** DLP 에서 SSOLET 처리 도중 Parsing Error **/
	public static final int  OGStatusSSOAuthenticateFido                          = 9;    /** SSOLET 요청에 요청한 아이디/패스워드가 없는 경우 3rd Party side SSOLET 응답 **/
	public static final int  OGStatusSSOAuthenticateIdPwAndFido					  = 11;
	public static final int  OGStatusSSOVerfifyJwt								  = 12;
	public static final int  OGStatusSSOAuthenticateIdPwAndMapping				  = 14;
	/**
	 * This is bound to ERR_MDM_FIDO_SUCCESS, so it is 1200 and changes whenever that constant
	 * changes.
	 */
	public static final int  OGStatusFidoCertificationOK                          = ERR_MDM_FIDO_SUCCESS; /** ERR_MDM_FIDO_SUCCESS 와 값이 같다. (FIDO Application에서 사용)**/
}
