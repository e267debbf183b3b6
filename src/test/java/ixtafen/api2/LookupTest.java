/*
 * Checks the email lookups of ixtafen.api2.User and the manager lists of UserManager against the
 * SSO server that SsoStandIn starts.
 */
package ixtafen.api2;

import static org.junit.Assert.*;

import ixtafen.SsoStandIn;
import ixtafen.api.UserOrgTypeEnum;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class LookupTest
{
	@Before
	public void start() throws Exception
	{
		SsoStandIn.start();
	}

	@Test
	public void looksAUserUpByEmail()
	{
		UserInfo info = User.getUserInfo("alice@example.com");
		assertEquals("Alice", info.getName());
		assertEquals("HQ", info.getUserOrgType());
		assertEquals("Head office", info.getOrgDesc());
		// An unknown email gives null, not an empty UserInfo.
		assertNull(User.getUserInfo("nobody@example.com"));

		List<RoleInfo> roles = User.getUserRoles("alice@example.com");
		assertEquals(1, roles.size());
		assertEquals("Sales", roles.get(0).getName1());
		assertEquals("Clerk", roles.get(0).getName2());
		assertTrue(roles.get(0).isForHQ());
		assertFalse(roles.get(0).isForProv());
		assertEquals("Front desk", roles.get(0).getRemark());

		// Entries keep the reply's order; the second is system S2, where alice's uid is "alice".
		List<Map.Entry<String, String>> uids = User.getUserIdList("alice@example.com");
		assertEquals("S2", uids.get(1).getKey());
		assertEquals("alice", uids.get(1).getValue());
	}

	@Test
	public void listsManagersForEachOrgType()
	{
		// With null type and code, two managers come back, the same count as for HQ with "110".
		assertEquals(2, UserManager.getUserManagerList(null, null).size());
		assertEquals(2, UserManager.getUserManagerListForHelp(UserOrgTypeEnum.HQ, "110").size());
		// With code "110", type Other lists only Alice and ProvinceBranch only Bob.
		List<UserManagerInfo> managers = UserManager.getUserManagerListForHelp(UserOrgTypeEnum.Other, "110");
		assertEquals(1, managers.size());
		assertEquals("Alice", managers.get(0).getName());
		managers = UserManager.getUserManagerListForHelp(UserOrgTypeEnum.ProvinceBranch, "110");
		assertEquals(1, managers.size());
		assertEquals("Bob", managers.get(0).getName());
		// No match gives an empty list, not null.
		assertTrue(UserManager.getUserManagerListForHelp(UserOrgTypeEnum.CityBranch, "110001").isEmpty());
	}
}
