/*
 * Five operation constants, Verify through Remove, in declaration order.
 */
package ixtafen.api;

public enum OptEnum {
	Verify,
	New,
	Update,
	UpdateAuto,
	Remove
}
