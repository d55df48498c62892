package texttemp.ps.texttemplates.db;

import java.util.List;

import texttemp.ps.texttemplates.modelv3.Template;

/**
 * An extension of the DB for providing services related data manipulation
 * Contains methods for:
 * Folders
 * Templates
 * Backups
 */

public interface DataService extends TemplateDB {
    /**
     * Folder names compared as plain strings by the folder methods below.
     */
    String FAVOURITES_FOLDER = "Favourites";
    String ALL_FOLDER = "All";

    String getSelectedFolder();

    /**
     * Returns the templates of one folder as a string; exportData returns all data the same way.
     */
    String exportDataInFolder(String folder);

    String exportData();

    List<String> getFolderList();

    /**
     * Returns true if the criteria were stored, else false.
     */
    boolean setSortingCriteria(SortingCriteria sortingCriteria);

    SortingCriteria getSortingCriteria();

    /**
     * Set selected folder
     * @param folderName folder name
     * @return true if success else false
     */
    boolean setSelectedFolder(String folderName);

    List<Template> getTemplatesInFolder(String folderName);

    /**
     * Add new folder to folder list
     *
     * @param folderName folder name
     * @return true if success else false
     */
    boolean addFolder(String folderName);

    /**
     * Remove an existing folder from folder list
     *
     * @param folderName folder name
     * @return true if success else false
     */
    boolean removeFolder(String folderName);

    /**
     * Returns false when the string cannot be imported; LogUtil logs success and failure as
     * separate events.
     */
    boolean importData(String dataString);

}
