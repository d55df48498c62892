package texttemp.ps.texttemplates.db;

/**
 * Settings storage; only the placeholder token is kept here.
 */
public interface SettingsDB {

    /**
     * Gets the currently set placeholder token.
     */
    String getPlaceholderToken();

    /**
     * Set the placeholder token.
     */
    boolean setPlaceholderToken(String token);
}
