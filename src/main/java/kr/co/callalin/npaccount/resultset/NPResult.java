package kr.co.callalin.npaccount.resultset;

/**
 * Result carrier with its code table. The codes are compile-time constants, so Java copies their
 * values into callers' class files, and changing one takes effect only where callers are
 * recompiled.
 */
public class NPResult extends NPClassInfo
{
	public static final int CODE_SNS_POST_FAILED = 90909090;

	public static final int CODE_INVALID_ARGS = 10005;
	/** 사용자 동의에 의해 진행된 작업이 아닐때 입니다. (사용자 취소) */
	public static final int CODE_LOGIN_USER_CANCELED = 10006;
	/**
	 * 사유: 네트워크 문제
	 */
	public static final int CODE_NETWORK_CANCELED = 10007;
	/**
	 * 사유: 연결시간 초과
	 */
	public static final int CODE_NETWORK_TIMEOUT = 10008;
	/**
	 * 사유: 네트워크 연결
	 */
	public static final int CODE_NETWORK_UNAVAILABLE = 10009;
	/**
	 * 사유: 네트워크 연결 끊김
	 */
	public static final int CODE_NETWORK_CONNECTION_LOST = 10010;
	/**
	 * 사유: 이미 로그인 되어 있음
	 */
	public static final int CODE_ALREADY_LOGIN = 10011;
	/**
	 * 사유: 넥슨 계정 복구 처리 중 id또는 password가 잘못되었음
	 */
	public static final int CODE_RECOVERY_USER_WRONG_ID_PW_ERROR = 10012;
	/** 넥슨 ID 복구 처리를 사용자가 스스로 중단함 */
	public static final int CODE_RECOVERY_USER_CANCELED = 10013;

	/**
	 * 사유: 서버 리턴값에 CODE 항목이 없음
	 */
	public static final int CODE_PARSE_ERR1 = 10001;
	/**
	 * 사유: 서버 데이터 손상
	 */
	public static final int CODE_PARSE_ERR2 = 10002;
	/**
	 * 사유: 서버 에러 코드가 길이 손상
	 */
	public static final int CODE_PARSE_ERR3 = 10003;
	/**
	 * 사유: 올바르지 않은 네트워크 회선
	 */
	public static final int CODE_INVALID_NETWORK = 10004;
	/**
	 * 사유: 프로모션 배너 등록이 되지 않음
	 */
	public static final int CODE_NOT_REGISTERED_BANNER = 90001;
	/**
	 * 사유: NPPromotion banner를 한번도 show하지 않은 경우에 발생한다.
	 */
	public static final int CODE_HAVENT_SHOW_BANNER = 90002;

	public static final int CODE_NOT_LOGINED_NEXON_COM = 90012;
	/** 이용동의 저장 실패 */
	public static final int CODE_SAVE_TERMS_OF_AGREE_FAIL = 99001;
	/** 인증이 필요할 때 */
	public static final int CODE_NEED_AUTH = 2012;

	/** 쿠폰 입력을 사용자가 취소 */
	public static final int CODE_PUT_COUPON_USER_CANCELED = 10101;

	/** Twitter 인증시 Setting 확인이 필요할 때 발생 */
	public static final int CODE_NEED_CHECK_TWITTER_SETTING = 90806;

	/** 네이버 로그인 실패. */
	public static final int CODE_NAVERCHN_LOGIN_FAILED = 32003;
	/** 네이버 클라이언트 정보 읽기 실패 */
	public static final int CODE_NAVERCHN_LOGIN_READ_CLIENT_INFO_ERR = 32001;
	public static final int CODE_NAVERCHN_NOT_EXIST_CLIENT_INFO_ERR = 32002;
	/** 네이버 토큰 갱신 실패. */
	public static final int CODE_NAVERCHN_REFRESH_TOKEN_FAILED = 32004;

	public static final int CODE_FAILED_GET_GOOGLE_ACCOUNT = 90010;
	public static final int CODE_USER_CANCEL_LINK_GOOGLE_ACCOUNT = 90011;

	public static final int CODE_WITHDRAWAL_PROCESSING_BY_THE_USER = 1301;
	public static final int CODE_EMAIL_LOGIN_PASSWORD_INVAILD = 1405;

	/** 다음 로그인 */
	public static final int CODE_DAUMCHN_NOT_EXIST_CLIENT_INFO_ERR = 90701;
	public static final int CODE_DAUMCHN_INVALID_AUTH_REQUEST = 90702;
	public static final int CODE_DAUMCHN_UNAUTH_CLIENT = 90703;
	public static final int CODE_DAUMCHN_ACCESS_DENIED = 90704;
	public static final int CODE_DAUMCHN_UNSUPPORTED_RESPONSE_TYPE = 90705;
	public static final int CODE_DAUMCHN_INVALID_SCOPE = 90706;
	public static final int CODE_DAUMCHN_TOKEN_EXPIRED = 90707;


	/** SNS 또는 Direct Login 에러 종류들 */
	public static final int CODE_SNS_NOT_CONNECTED = 91002;
	public static final int CODE_SNS_ALREADY_LOGIN = 91003;
	public static final int CODE_SNS_DONT_DISCONNECT_LOGINED_SNS = 91004;
	public static final int CODE_SNS_DONT_CONNECT_WITH_GUEST = 91005;

	// 페이스북 에러 코드
	public static final int CODE_FBLOGIN_FAIL = 90501;
	public static final int CODE_FBGRAPHAPI_FAIL = 90502;
	public static final int CODE_FB_UNKNOWN_ERR = 90503;
	/**
	 * Same value as CODE_FB_UNKNOWN_ERR (90503), so a receiver cannot tell the two apart, and a
	 * switch listing both constants fails to compile with a duplicate case label.
	 */
	public static final int CODE_FB_INVALID_APPID_OR_HASHKEY = CODE_FB_UNKNOWN_ERR;
	public static final int CODE_FB_ME_FAILED = 90505;
	public static final int CODE_FB_LOAD_FBSESSION_FAILED_IN_ON_ACT_RESULT = 90506;
	public static final int CODE_FB_GET_WRITE_PERM_FAILED = 90507;
	public static final int CODE_FB_SESSION_CLOSED_DURING_FEED = 90508;
	public static final int CODE_FB_NOT_CONNECT = 90509;
	public static final int CODE_FB_GET_ACCESSTOKEN_FAILED = 90510;

	// 구글 플러스 에러 코드
	public static final int CODE_GPLUS_GET_PERSON_FAILED = 90601;
	/**구글 토큰 가져오기 실패*/
	public static final int CODE_GPLUS_GET_TOKEN_FAILED = 90602;
	public static final int CODE_GPLUS_GET_USERINFO_CONNECT_FAILED = 90603;
	public static final int CODE_GPLUS_GET_FRIENDS_CONNECT_FAILED = 90604;
	public static final int CODE_GPLUS_GAME_LOAD_ACHEIVE_FAIL = 90605;
	public static final int CODE_GPLUS_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
	public static final int CODE_GPLUS_EXPIRE_TOKEN = 90607;
	public static final int CODE_GPLUS_LOGIN_GET_USERINFO_FAIL = 90608;
	public static final int CODE_GPLUS_GET_USERINFO_FAIL = 90609;
	public static final int CODE_GPLUS_LOGIN_FAIL = 90610;
	public static final int CODE_GPLUS_NOT_CONNECTED = 90611;


	public static final int CODE_GGAME_LOAD_ACHEIVE_FAIL = 90801;


	/**
	 * Shares 90801 with CODE_GGAME_LOAD_ACHEIVE_FAIL, so a Twitter auth failure and a game
	 * achievement load failure carry the same code, and one switch cannot hold both as case
	 * labels.
	 */
	public static final int CODE_TWITTER_AUTH_FAIL = CODE_GGAME_LOAD_ACHEIVE_FAIL;
	public static final int CODE_TWITTER_ALREADY_AUTH_FAIL = 90802;
	public static final int CODE_TWITTER_NOT_ENABLED = 90803;
	public static final int CODE_TWITTER_GET_REQUEST_TOKEN_FAIL = 90804;
	public static final int CODE_TWITTER_SHOW_USER_FAILED = 90805;
	public static final int CODE_TWITTER_TOKEN_SETUP_FAIL = 90807;
	public static final int CODE_TWITTER_GET_TOKEN_FAIL = 90808;
	public static final int CODE_TWITTER_GET_FRIENDS_FAIL = 90809;

	public static final int CODE_GET_FRIENDS_FAILED = 91001;

	public int errorCode = 0;
	public String errorText = "";
	public String errorDetail = "";

	public int requestTag;

	/**
	 * The strings are stored as given with no null check, so a null overwrites the empty defaults.
	 */
	public NPResult(int errorCode, String errorText, String errorDetail) {
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.errorDetail = errorDetail;
	}

	public NPResult(int errorCode, String errorText) {
		this.errorCode = errorCode;
		this.errorText = errorText;
		// Without a separate detail, the text is copied into errorDetail, so the detail is never
		// left at the empty default here.
		this.errorDetail = errorText;
	}

	/**
	 * Leaves errorCode 0, both texts empty and requestTag 0 until a caller sets the public fields.
	 */
	public NPResult() {
	}

	/** 요청에 대한 태그를 지정합니다. */
	public NPResult(int errorCode, String errorText, String errorDetail,
			int requestTag) {
		// Delegates first so the three result fields are set the same way as in the three-argument
		// constructor; only this constructor sets requestTag, the others leave it 0.
		this(errorCode, errorText, errorDetail);
		this.requestTag = requestTag;
	}
}
