package com.draroren.fruits.purchase;

public class EzOrderInfo {

	
	// =========================
	// Request Data : 인앱 결제에 사용되는 데이터와 에러코드.
	// =========================

	// 웹 프로토콜 (고정)
	public static final String KEY_WEB_PROTOCOL = "etzWebProtocol";
	public static final String VALUE_WEB_PROTOCOL = "multiDevice_JSON_IAP";
	
	// 호출 타입 (구글 안드로이드)
	public static final String KEY_ETZ_CALLER_TYPE = "etzCallerType"; // 요청을 발생시킨 개체
	public static final String CALLER_TYPE_VM = "vm";
	public static final String CALLER_TYPE_WEB = "web";
	public static final String CALLER_TYPE_WEB_SOLUTION = "web_solution";
	
	// 서비스 번호 (고정)
	public static final String KEY_SERVICE_NO = "service_NO";
	
	// 개발자 코드 (고정 - 개발자가 생성한 유저 아이디 혹은 그에 순응하는 것)
	public static final String KEY_CS_EXTERNAL_ID = "external_ID";
	
	// 개발자 데이터 (세션 유지용)
	public static final String KEY_TEMP_DATA = "temp_Data";
	
	// 영수증 데이터
	public static final String KEY_CS_RECIEPT_DATA = "reciept_Data";
	
	// 테스트 여부
	public static final String KEY_CS_TESTER = "tester";
	public static final String TESTER_YES = "Y";
	public static final String TESTER_NO = "N";
	
	// 주문 번호
	public static final String KEY_ORDER_NO = "order_NO";
	
	// REQ	유저 번호
	public static final String KEY_CS_USER_NO = "user_NO";
	
	// REQ	유저 아이디
	public static final String KEY_CS_USER_ID = "user_ID";
	
	// OPT	유저 이름
	public static final String KEY_CS_USER_NAME = "user_Name";
	
	// OPT	상품 가격
	public static final String KEY_CS_PRODUCT_COST = "product_Cost";
	
	// OPT	개발자 옵션 - 인앱 결제 후 검증 요구 사항
	public static final String KEY_CS_REQUIRE_VERIFY_RECIEPT = "require_VerifyReciept";
	public static final String REQUIRE_VERIFY_RECIEPT_YES = "Y";
	public static final String REQUIRE_VERIFY_RECIEPT_NO = "N";
	

	// =========================
	// Request : 프로토콜
	// =========================	
	public static final String KEY_CS_REQUEST = "etzRequest";
	
	// REQ	상품 정보 요청.
	public static final String VALUE_CS_REQUEST_PRODUCT_INFO = "reqProductInfo";
	
	// REQ	주문 번호 요청.
	public static final String VALUE_CS_REQUEST_ORDER = "reqOrder";
	

	// REQ	결제 영수증 인증 요청.
	public static final String VALUE_CS_REQUEST_CERTIFICATE_BILL = "reqCertBill";

	
	
	// =========================
	// Response Data : 응답 검출 데이터
	// =========================	
	// 응답 처리 결과 (고정)
	public static final String KEY_SC_ETZ_RESULT = "etzResult";
	public static final String VALUE_SC_ETZ_RESULT_SUCCESS = "resSuccess";
	public static final String VALUE_SC_ETZ_RESULT_ERROR = "resError";
	
	
	// 에러 발생 시의 에러 코드 명시값 (에러 타입일 때만)
	public static final String KEY_SC_ETZ_ERROR_MESSAGE = "etzErrorMessage";

	// 응답
	public static final String KEY_SC_RESPONSE = "etzResponse";
	public static final String VALUE_SC_RESPONSE_PRODUCT_INFO = "resProductInfo";
	public static final String VALUE_SC_RESPONSE_ORDER = "resOrder";
	public static final String VALUE_SC_RESPONSE_CERTIFICATE_BILL = "resCertBill";
	
	// 파트너 측의 App ID
	public static final String KEY_SC_PRODUCT_APP_ID = "product_APP_ID";
	
	// 플레이스토어 상품 코드
	public static final String KEY_SC_PRODUCT_KEY = "product_Key";
	
	// 상품 지급 번호
	public static final String KEY_SC_AWARD_NO = "award_NO";
	
	// 상품 지급 상태
	public static final String KEY_SC_AWARD_STATE = "award_State"; 
	
	// 인앱 결제 주문 상태
	public static final String KEY_SC_ORDER_STATE = "order_State";
	
	// 시퀀스 번호
	public static final String KEY_SC_SEQUENCE_NO = "seq_NO";
	
	// return URL 전달
	public static final String KEY_SC_RETURN_URL = "return_URL"; 
	
	
	// =========================
	// Internal Data
	// =========================	
	// vm, web, web_solution
	public String value_etzCallerType = ""; 
	
	
	// DATA: 서비스 번호
	public long value_ServiceNo = 0;
	
	// DATA: 주문 번호
	public long value_OrderNo = 0;
	
	// DATA: 개발자 데이터
	public String value_tempData = "" ;
	
	// DATA: 개발자 코드
	public String value_CS_ExternalId = ""; 

	// DATA: 테스트 여부
	public String value_CS_Tester = ""; 		
	
	// DATA:  PRODUCT COST
	public String value_CS_ProductCost = ""; 	
	
	// DATA: 클라이언트: User Info
	public String value_CS_UserNo = "";					
	public String value_CS_UserId = ""; 					
	public String value_CS_UserName = ""; 					
	
	// DATA: 영수증 데이터
	public String value_CS_recieptData = "";

	// DATA: Require Verify Reciept
	public String value_CS_requireVerifyReciept = "";
	
	// DATA: 서버 측의 플레이스토어 product_key 코드
	public String value_SC_ProductKey = "";
	
	// 파트너 측의 App ID
	public String value_SC_ProductAppId = "";
	
	// 서버 측의 상품 지급 번호
	public long value_SC_AwardNo = 0;
	
	// DATA: 시퀀스 번호
	public long value_SC_SequenceNo = 0;

	// DATA: 주문 상태
	public long value_SC_OrderState = 0;
	
	// DATA: 지급 상태
	public long value_SC_AwardState = 0;
	
	// DATA: RETURN URL
	public String value_SC_ReturnUrl = "";
	
	public void destroy()
	{		
		value_etzCallerType = null;
		
		value_tempData = null;
		value_CS_ExternalId = null; 
		value_CS_Tester = null; 		
		value_CS_ProductCost = null; 	
		value_CS_UserNo = null;				
		value_CS_UserName = null; 					
		value_CS_recieptData = null;
		value_CS_requireVerifyReciept = null;
		
		value_SC_ProductKey = null;
		value_SC_ProductAppId = null;
		value_SC_ReturnUrl = null;
	}
}
