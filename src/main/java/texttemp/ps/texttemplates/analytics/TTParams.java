/*
 * Holds the parameter keys for the Bundles LogUtil attaches to Firebase events, so every event
 * reports its details under consistent names; the length keys carry character counts, not the text
 * itself.
 */
package texttemp.ps.texttemplates.analytics;

public class TTParams {
    public static final String ITEM_CATEGORY = "item_category";
    public static final String TEMPLATE_TYPE = "template_type";
    public static final String TEMPLATE_NAME_LENGTH = "template_name_length";
    public static final String TEMPLATE_BODY_LENGTH = "template_body_length";
    public static final String ITEM_ID = "item_id";
    public static final String APP_NAME = "app_name";
    public static final String PACKAGE_NAME = "package_name";
    /**
     * LogUtil stores this value as a string, not an int, unlike the two template length keys.
     */
    public static final String NUM_PLACEHOLDERS = "num_placeholders";
    public static final String TO_LENGTH = "to_length";
    public static final String CC_LENGTH = "cc_length";
    public static final String BCC_LENGTH = "bcc_length";
    public static final String NUMBER_LENGTH = "number_length";
    public static final String SORTING_CRITERIA = "sorting_criteria";
    public static final String ONE_CLICK_SEND = "one_click_send";

}
