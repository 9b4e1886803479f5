/* Stand-in for the host platform library (bap.util): template reload modes. */
package bap.util.freemarker;

public enum Mode {
    /** Templates are checked for changes on every use. */
    DEBUG,
    /** Templates are checked for changes at FreeMarker's default interval. */
    RELEASE
}
