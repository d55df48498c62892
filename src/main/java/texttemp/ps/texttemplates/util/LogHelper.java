/*
 * Holds one shared constant string, exposed as NAME to other code.
 */
package texttemp.ps.texttemplates.util;

public class LogHelper {
    public static final String NAME = "TEXT_TEMPLATES";
}
