/*
 * Result of the sign-on and password calls: an integer code from the constants below, an optional
 * description and three string slots. Each caller sets what the slots mean: Auth.who puts the uid
 * in value1 and sso_info in value2, and Auth2 reads a session token from value3 and writes it to a
 * cookie. Constructors set only the fields they take, so the rest stay null.
 */
package ixtafen.api;

public class ReturnCode {
	/**
	 * Codes fall into ranges: 0 to 40, 101 to 107, 201, 301 and 302, 401, 501 and 502, and 996 to
	 * 999.
	 */
	public static final int	RC_OK				= 0;
	@Deprecated
	public static final int	RC_OK_EXPIRE		= 20;
	public static final int	RC_EXPIRE			= 40;
	public static final int	RC_UID				= 101;
	public static final int	RC_PWD				= 102;
	public static final int	RC_URL				= 103;
	@Deprecated
	public static final int	RC_TOKEN			= 104;
	public static final int	RC_TARGET_SYSID		= 105;
	public static final int	RC_SMS				= 106;
	public static final int	RC_CAPTCHA			= 107;
	public static final int	RC_RULE				= 201;
	public static final int	RC_LOCK				= 301;
	public static final int	RC_LOCK_TEMP		= 302;
	public static final int	RC_SEND_SMS			= 401;
	public static final int	RC_DUPLICATE		= 501;
	public static final int	RC_NOT_FOUND		= 502;
	/**
	 * Auth2.getUrl returns this code when the token cookie is missing.
	 */
	public static final int	RC_DENY				= 996;
	public static final int	RC_EMERGENCY		= 997;
	public static final int	RC_SERVICE			= 998;
	public static final int	RC_UNKNOW			= 999;

	protected int			code;
	protected String		desc;
	protected String		value1;
	protected String		value2;
	protected String		value3;

	/**
	 * Leaves desc null, unlike Auth's calls, which pass "".
	 */
	public ReturnCode (int code) {
		setCode(code);
	}

	public ReturnCode(int code, String desc) {
		this.setCode(code);
		this.setDesc(desc);
	}

	public ReturnCode(int code, String value1, String value2) {
		this.setCode(code);
		this.setValue1(value1);
		this.setValue2(value2);
	}

	public ReturnCode(int code, String desc, String value1, String value2) {
		this.setCode(code);
		this.setDesc(desc);
		this.setValue1(value1);
		this.setValue2(value2);
	}

	public ReturnCode(int code, String desc, String value1, String value2, String value3) {
		this.setCode(code);
		this.setDesc(desc);
		this.setValue1(value1);
		this.setValue2(value2);
		this.setValue3(value3);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}
}
