/*
 * Opens the template database through SQLiteOpenHelper. When the file is first created, it builds
 * five tables from the names in TemplateDBContract: one common templates table and one table per
 * template type. Each CREATE statement is a string constant joined at class load, and onCreate
 * runs them in a fixed order.
 */
package texttemp.ps.texttemplates.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class TemplateDBSQLHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper, which compares the version stored in the database
     * file against it when the database is opened.
     */
    public static final int VERSION = 1;

    /**
     * ID is declared TEXT primary key in every table, so inserting a second row with the same ID
     * conflicts with the existing row. Timestamps and the use count are integer columns, and
     * FAVOURITE is an INT, so the flag is kept as a number.
     */
    private static final String CREATE_TEMPLATES_TABLE_STATEMENT = "CREATE TABLE " +
            TemplateDBContract.Templates.TABLE_NAME + " (" +
            TemplateDBContract.Templates.Cols.ID + " TEXT primary key, " +
            TemplateDBContract.Templates.Cols.TEMPLATE_NAME + " TEXT, " +
            TemplateDBContract.Templates.Cols.TEMPLATE_TYPE + " TEXT, " +
            TemplateDBContract.Templates.Cols.LAST_MODIFIED + " INT, " +
            TemplateDBContract.Templates.Cols.LAST_USED + " INTEGER, " +
            TemplateDBContract.Templates.Cols.TIME_CREATED + " INTEGER, " +
            TemplateDBContract.Templates.Cols.FOLDER + " TEXT, " +
            TemplateDBContract.Templates.Cols.FAVOURITE + " INT, " +
            TemplateDBContract.Templates.Cols.TIMES_USED + " INTEGER " +
            ");";


    private static final String CREATE_PLAIN_TEXT_TEMPLATES_TABLE_STATEMENT = "CREATE TABLE " +
            TemplateDBContract.PlainTextTemplate.TABLE_NAME + " (" +
            TemplateDBContract.PlainTextTemplate.Cols.ID + " TEXT primary key, " +
            TemplateDBContract.PlainTextTemplate.Cols.APP_NAME + " TEXT, " +
            TemplateDBContract.PlainTextTemplate.Cols.PACKAGE_NAME + " TEXT, " +
            TemplateDBContract.PlainTextTemplate.Cols.MESSAGE + " TEXT " +
            ");";


    private static final String CREATE_EMAIL_TEMPLATE_TABLE_STATEMENT = "CREATE TABLE " +
            TemplateDBContract.EmailTextTemplate.TABLE_NAME + " (" +
            TemplateDBContract.EmailTextTemplate.Cols.ID + " TEXT primary key, " +
            TemplateDBContract.EmailTextTemplate.Cols.BODY + " TEXT, " +
            TemplateDBContract.EmailTextTemplate.Cols.TO + " TEXT, " +
            TemplateDBContract.EmailTextTemplate.Cols.CC + " TEXT, " +
            TemplateDBContract.EmailTextTemplate.Cols.BCC + " TEXT " +
            ");";


    private static final String CREATE_SMS_TEMPLATE_TABLE_STATEMENT = "CREATE TABLE " +
            TemplateDBContract.SMSTemplate.TABLE_NAME + " (" +
            TemplateDBContract.SMSTemplate.Cols.ID + " TEXT primary key, " +
            TemplateDBContract.SMSTemplate.Cols.CONTENT + " TEXT, " +
            TemplateDBContract.SMSTemplate.Cols.NUMBER + " TEXT" +
            "); ";



    private static final String CREATE_WHATS_APP_TEMPLATE_TABLE_STATEMENT = "CREATE TABLE " +
            TemplateDBContract.WhatsAppTemplate.TABLE_NAME + " (" +
            TemplateDBContract.WhatsAppTemplate.Cols.ID + " TEXT primary key, " +
            TemplateDBContract.WhatsAppTemplate.Cols.NUMBER + " TEXT, " +
            TemplateDBContract.WhatsAppTemplate.Cols.CONTENT + " TEXT " +
            ");";



    /**
     * A null context is passed straight to SQLiteOpenHelper. The database name comes from the
     * contract, and no cursor factory is used.
     */
    public TemplateDBSQLHelper(@Nullable Context context) {
        super(context, TemplateDBContract.DB_NAME, null, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet, and runs it
     * inside a transaction. If any statement throws, none of the tables are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(CREATE_TEMPLATES_TABLE_STATEMENT);
        sqLiteDatabase.execSQL(CREATE_PLAIN_TEXT_TEMPLATES_TABLE_STATEMENT);
        sqLiteDatabase.execSQL(CREATE_EMAIL_TEMPLATE_TABLE_STATEMENT);
        sqLiteDatabase.execSQL(CREATE_SMS_TEMPLATE_TABLE_STATEMENT);
        sqLiteDatabase.execSQL(CREATE_WHATS_APP_TEMPLATE_TABLE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
