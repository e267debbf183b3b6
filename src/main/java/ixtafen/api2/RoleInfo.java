/*
 * Holds one role as XmlTools.getReturnUserRoles reads it; a missing child element leaves the
 * matching String field null.
 */
package ixtafen.api2;

/**
 * One role of a user, read from a &lt;RoleInfo&gt; of the reply.
 */
public class RoleInfo {
	protected String name1;
	protected String name2;
	/**
	 * Filled through Boolean.parseBoolean, so only the text "true" in any case gives true, and a
	 * missing element gives false.
	 */
	protected boolean forHQ;
	protected boolean forProv;
	protected String remark;

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public boolean isForHQ() {
		return forHQ;
	}

	public void setForHQ(boolean forHQ) {
		this.forHQ = forHQ;
	}

	public boolean isForProv() {
		return forProv;
	}

	public void setForProv(boolean forProv) {
		this.forProv = forProv;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
