/*
 * Holds the user that XmlTools.getReturnUserInfo reads from the first UserInfo element of a reply.
 * Each field is the text of the child element with the same name, or null when that child is
 * missing.
 */
package ixtafen.api2;

/**
 * A user found by email, read from the reply's &lt;UserInfo&gt;.
 */
public class UserInfo {
	protected String name;
	protected String email;
	protected String mobile;
	/**
	 * Kept as the reply's raw text, e.g. "HQ", and not converted to UserOrgTypeEnum, so a value
	 * that names no constant still reads.
	 */
	protected String userOrgType;
	protected String orgCode;
	protected String orgDesc;
	protected String dept;
	/**
	 * Raw reply text as well; no lookup against UserStateEnum is done.
	 */
	protected String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserOrgType() {
		return userOrgType;
	}

	public void setUserOrgType(String userOrgType) {
		this.userOrgType = userOrgType;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgDesc() {
		return orgDesc;
	}

	public void setOrgDesc(String orgDesc) {
		this.orgDesc = orgDesc;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
