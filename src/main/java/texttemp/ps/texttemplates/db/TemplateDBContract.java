/*
 * Holds the database file name and the table and column names used to build the schema, so the
 * CREATE statements and any queries spell them the same way. A common templates table carries the
 * fields every template has. Four further tables each carry the fields of one template type, and
 * every table has its own ID column.
 */
package texttemp.ps.texttemplates.db;

public class TemplateDBContract {

    public static final String DB_NAME = "texttemplates.db";

    /**
     * Columns shared by all template kinds: name, type, timestamps, folder, favourite flag and use
     * count.
     */
    public static final class Templates{
        public static final String TABLE_NAME = "templates";

        public static final class Cols{
            public static final String ID = "ID";
            public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
            public static final String TEMPLATE_TYPE = "TEMPLATE_TYPE";
            public static final String LAST_MODIFIED = "LAST_MODIFIED";
            public static final String LAST_USED = "LAST_USED";
            public static final String TIME_CREATED = "TIME_CREATED";
            public static final String FOLDER = "FOLDER";
            public static final String FAVOURITE = "FAVOURITE";
            public static final String TIMES_USED = "TIMES_USED";
        }
    }

    /**
     * These nested classes share their names with the modelv3 template classes, so code that uses
     * both must qualify one of them.
     */
    public static final class PlainTextTemplate{
        public static final String TABLE_NAME = "plain_text_templates";

        public static final class Cols{
            public static final String ID = "ID";
            public static final String APP_NAME = "APP_NAME";
            public static final String PACKAGE_NAME = "PACKAGE_NAME";
            public static final String MESSAGE = "MESSAGE";
        }
    }

    public static final class EmailTextTemplate{
        public static final String TABLE_NAME = "email_template";

        public static final class Cols{
            public static final String ID = "ID";
            public static final String BODY = "BODY";
            /**
             * The constant is named TO but the column it names is SEND_TO, so SQL must be built
             * from the constant and not from the field name.
             */
            public static final String TO = "SEND_TO";
            public static final String CC = "CC";
            public static final String BCC = "BCC";
        }
    }

    public static final class SMSTemplate{
        public static final String TABLE_NAME = "sms_template";

        public static final class Cols{
            public static final String ID = "ID";
            public static final String CONTENT = "CONTENT";
            public static final String NUMBER = "NUMBER";
        }
    }

    public static final class WhatsAppTemplate{
        public static final String TABLE_NAME = "whatsapp_template";

        public static final class Cols{
            public static final String ID = "ID";
            public static final String NUMBER = "NUMBER";
            public static final String CONTENT = "CONTENT";
        }
    }

}
