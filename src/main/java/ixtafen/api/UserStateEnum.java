/*
 * User states, parsed from the state parameter by exact constant name.
 */
package ixtafen.api;

public enum UserStateEnum {
	Disable,
	Enable,
	Removed,
}
