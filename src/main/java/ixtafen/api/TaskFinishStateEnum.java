/*
 * Outcomes a task reply can report; finishTask writes the constant name.
 */
package ixtafen.api;

public enum TaskFinishStateEnum {
    Success,
    @Deprecated
    Wait,
    @Deprecated
    Deny,
    Failure,
}
