/*
 * Holds the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package texttemp.ps.texttemplates;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "texttemp.ps.texttemplates.permission" +
                ".C2D_MESSAGE";
    }
}
