/*
 * Lists the four outcomes a select registration attempt can report.
 */
package select;

public enum SelectStatus {
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
