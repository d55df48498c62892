/*
 * Groups the string keys and int codes shared for template data, with nested classes for keys that
 * belong to only one template type.
 */
package texttemp.ps.texttemplates.model;

public class TemplatesContract {

    public static final String ID = "UUID";
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final String FOLDER_NAME = "folder_name";
    public static final String TEMPLATE_TYPE = "TEMPLATE_TYPE";
    public static final String MESSAGE = "MESSAGE";


    public static final int EDITED = 2;
    public static final int DELETED = 3;

    public class PlainTextContract {
        public static final String PACKAGE_NAME = "PACKAGE_NAME";
        public static final String APP_NAME = "APP_NAME";
    }

    public class EmailContract {
        public static final String TO = "TO";
        public static final String CC = "CC";
        public static final String BCC = "BCC";
    }

    public class SMSContract {
        public static final String NUMBER = "NUMBER";
        public static final String ONE_CLICK_SEND = "ONE_CLICK_SEND";
    }

    public class WhatsAppContract {
        /**
         * Has the same value, "NUMBER", as SMSContract.NUMBER, so either constant gives the same
         * key.
         */
        public static final String NUMBER = "NUMBER";
    }
}
