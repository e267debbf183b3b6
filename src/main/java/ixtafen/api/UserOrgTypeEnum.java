/*
 * Organisation levels of a user, each carrying a display name returned by getFriendlyName.
 */
package ixtafen.api;

public enum UserOrgTypeEnum {
	HQ("集团公司用户"),
	ProvinceBranch("省公司用户"),
	CityBranch("地市公司用户"),
	Other("外围用户");

	private String fname;
	private UserOrgTypeEnum(String fname)
	{
		this.fname = fname;
	}
	
	public String getFriendlyName()
	{
		return fname;
	}
}
