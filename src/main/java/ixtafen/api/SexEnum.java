/*
 * Sex values, parsed by exact constant name from the sex parameter.
 */
package ixtafen.api;

public enum SexEnum {
	Female,
	Male,
	NoData
}
