/*
 * Carries one user task as plain mutable fields, each with a getter and setter that check nothing,
 * so any field may be null. User.getTask fills an instance from the request parameters named like
 * the fields. As UserTaskTest shows, an enum field takes a constant's exact name, and a missing
 * state parameter leaves state null. A value that names no constant, such as "female", makes
 * getTask return null instead of a task.
 */
package ixtafen.api;

/**
 * A user task pushed by the server, as User.getTask reads it from the request.
 */
public class SSOUserTask {
	protected String taskId;
	protected String serialId;
	protected String memo;
	/**
	 * Parsed by constant name, e.g. the parameter "Update" gives OptEnum.Update.
	 */
	protected OptEnum opt;
	protected String localUid;
	protected String name;
	/**
	 * Case matters: "Female" gives SexEnum.Female, while "female" makes User.getTask return no
	 * task at all.
	 */
	protected SexEnum sex;
	protected String email;
	protected String mobile;
	/**
	 * An enum here, unlike the String userOrgType of ixtafen.api2.UserInfo, which keeps the reply
	 * text as it is.
	 */
	protected UserOrgTypeEnum userOrgType;
	protected String orgCode;
	protected String orgDesc;
	protected String merchantCode;
	protected String merchantDesc;
	protected String dept;
	protected String roleDesc;
	/**
	 * Stays null when the request has no state parameter, and the rest of the task is still read.
	 */
	protected UserStateEnum state;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public OptEnum getOpt() {
		return opt;
	}

	public void setOpt(OptEnum opt) {
		this.opt = opt;
	}

	public String getLocalUid() {
		return localUid;
	}

	public void setLocalUid(String localUid) {
		this.localUid = localUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SexEnum getSex() {
		return sex;
	}

	public void setSex(SexEnum sex) {
		this.sex = sex;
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

	public UserOrgTypeEnum getUserOrgType() {
		return userOrgType;
	}

	public void setUserOrgType(UserOrgTypeEnum userOrgType) {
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

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getMerchantDesc() {
		return merchantDesc;
	}

	public void setMerchantDesc(String merchantDesc) {
		this.merchantDesc = merchantDesc;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}

	public UserStateEnum getState() {
		return state;
	}

	public void setState(UserStateEnum state) {
		this.state = state;
	}
}
