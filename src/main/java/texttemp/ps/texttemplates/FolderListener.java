/*
 * Callback pair telling a listener, such as FolderNavActivity, that a folder name was added or
 * removed.
 */
package texttemp.ps.texttemplates;

interface FolderListener {
    void onFolderAdded(String folder);
    void onFolderRemoved(String folder);
}
