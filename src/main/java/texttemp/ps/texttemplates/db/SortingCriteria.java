/*
 * Criteria that TemplateDB.getSortedTemplates and getTemplatesInFolder accept for ordering
 * templates.
 */
package texttemp.ps.texttemplates.db;

public enum  SortingCriteria {
    MOST_FREQUENTLY_USED,
    MOST_RECENTLY_USED,
    LEAST_RECENTLY_CREATED,
    MOST_RECENTLY_CREATED,
    ALPHABETICALLY,
    LAST_MODIFIED
}
