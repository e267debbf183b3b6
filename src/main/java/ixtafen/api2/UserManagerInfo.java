/*
 * Holds one manager as XmlTools.getReturnUserManagerList reads it, one instance per
 * UserManagerInfo element. A missing child element leaves its field null.
 */
package ixtafen.api2;

/**
 * One user manager, read from a &lt;UserManagerInfo&gt; of the reply.
 */
public class UserManagerInfo {
	protected String name;
	protected String email;
	protected String mobile;
	/**
	 * Raw reply text rather than a UserOrgTypeEnum.
	 */
	protected String userOrgType;
	protected String orgCode;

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
}
