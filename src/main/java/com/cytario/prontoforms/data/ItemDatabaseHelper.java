/*
 * Owns the single item database: it builds every table object, creates all of them on a fresh
 * install and runs versioned upgrades when an older database is opened. Tag tables are built first
 * and handed to the tables that write tags, so a form's row, tags and data-source links go through
 * the same database handle. Only the tables in mTables are offered to ItemContentProvider for URI
 * lookup, in array order. getInstance hands out one shared instance built on the application
 * context.
 */
package com.cytario.prontoforms.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemDatabaseHelper extends DatabaseHelper
{
	private static final int VERSION_1 = 1;
	private static final int VERSION_2 = 2;
	protected static final int VERSION_3 = 3;
	static final int VERSION_4 = 4;
	static final int VERSION_5 = 5;
	static final int VERSION_6 = 6;
	static final int VERSION_7 = 7;
	static final int VERSION_8 = 8;
	static final int VERSION_9 = 9;
	static final int VERSION_10 = 10;
	static final int VERSION_11 = 11;
	static final int VERSION_12 = 12;
	static final int VERSION_13 = 13;
	static final int VERSION_14 = 14;
	static final int VERSION_15 = 15;


	public static final String DATABASE_NAME = "AllItems.db";
	/**
	 * Version 15 is the current schema; each upgrade block below compares the stored version
	 * against an earlier constant.
	 */
	public static final int DATABASE_VERSION = VERSION_15;

	private static ItemDatabaseHelper instance;

	/**
	 * Field initializers run top to bottom, so these must stay above the tables that receive them;
	 * moving them lower would pass null into those constructors.
	 */
	private final TagsTable mFormTagsTable = new FormTagsTable(this);
	private final TagsTable mSentTagsTable = new SentTagsTable(this);
	private final TagsTable mOutboxTagsTable = new OutboxTagsTable(this);

	private final SentItemTable mSentItemTable = new SentItemTable(this, mSentTagsTable);
	private final FormDataSourceLinkTable mFormDataSourceLinkTable = new FormDataSourceLinkTable(this);
	private final ItemsTable mItemsTable = new ItemsTable(this, mFormTagsTable);
	private final FormsTable mFormsTable = new FormsTable(this, mFormTagsTable, mFormDataSourceLinkTable);
	private final SupportInfoTable mSupportInfoTable = new SupportInfoTable(this);
	private final ConfigurationTable mConfigurationTable = new ConfigurationTable(this);
	private final AccountDetailsTable mAccountDetailsTable = new AccountDetailsTable(this);
	private final DispatchedDRsTable mDispatchedDRsTable = new DispatchedDRsTable(this);
	private final UploadDRsTable mUploadDRsTable = new UploadDRsTable(this, mOutboxTagsTable);
	private final UploadDRAttachmentsTable mUploadDRAttachmentsTable = new UploadDRAttachmentsTable(this);
	/**
	 * Order matters, because ItemContentProvider returns the first table here whose matches
	 * accepts a URI.
	 */
	private final Table[] mTables = {mSentItemTable, mItemsTable, mFormsTable, mDispatchedDRsTable, mUploadDRsTable};

	ItemDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		super.onCreate(db);

		SentItemTable.create(db);
		mItemsTable.onCreate(db);
		mFormsTable.onCreate(db);
		mSupportInfoTable.onCreate(db);
		mConfigurationTable.onCreate(db);
		mAccountDetailsTable.onCreate(db);
		mDispatchedDRsTable.onCreate(db);
		mUploadDRsTable.onCreate(db);
		mUploadDRAttachmentsTable.onCreate(db);
		mFormTagsTable.onCreate(db);
		mSentTagsTable.onCreate(db);
		mOutboxTagsTable.onCreate(db);
		mFormDataSourceLinkTable.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Runs ahead of the per-table upgrade calls, so the link table exists before
		// FormsTable.onUpgrade rebuilds the forms through its insert path.
		if(oldVersion < VERSION_9)
		{
			mFormDataSourceLinkTable.onCreate(db);
		}

		// Each table receives the stored version and decides which of its own steps apply. The
		// blocks after this are cumulative: upgrading from version 1 creates the link table, runs
		// every table's steps, creates the account table, clears the listed preferences and
		// creates the three tag tables.
		SentItemTable.upgrade(db, oldVersion, newVersion);
		mItemsTable.onUpgrade(db, oldVersion);
		mFormsTable.onUpgrade(db, oldVersion);
		mAccountDetailsTable.onUpgrade(db, oldVersion);
		mDispatchedDRsTable.onUpgrade(db, oldVersion);
		mUploadDRAttachmentsTable.onUpgrade(db, oldVersion);
		mUploadDRsTable.onUpgrade(db, oldVersion);
		mFormTagsTable.onUpgrade(db, oldVersion);
		mSentTagsTable.onUpgrade(db, oldVersion);
		mOutboxTagsTable.onUpgrade(db, oldVersion);

		if (oldVersion < VERSION_2)
		{
			mAccountDetailsTable.onCreate(db);

			// clear prefs for migration to new table

			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

			ed.remove("accountteamid");
			ed.remove("accountteamname");
			ed.remove("accounttier");
			ed.remove("accountstate");
			ed.remove("accountemail");
			ed.remove("accountapicalls");
			ed.remove("accountdrs");
			ed.remove("accountteamtimezone");
			ed.remove("accountteamlocale");
			ed.remove("accountuserid");
			ed.remove("accountusername");
			ed.remove("accountuserrole");
			ed.remove("accountuserverified");
			ed.remove("accountuserdrs");
			ed.remove("useremail");
			ed.remove("accountusertimezone");
			ed.remove("accountuserlocale");
			ed.remove("accountuserfirstname");
			ed.remove("accountlastname");
			ed.remove("accountuserdisplayname");
			ed.remove("accountcontactname");
			ed.remove("accountcontactemail");
			ed.remove("accountcontactphone");
			ed.remove("accountlastupdate");

			// apply commits the removals in memory at once and writes them to disk in the
			// background.
			ed.apply();
		}

		if(oldVersion < VERSION_8)
		{
			// Tag tables are created here, after the per-table upgrades, for databases older than
			// VERSION_8.
			mFormTagsTable.onCreate(db);
			mOutboxTagsTable.onCreate(db);
			mSentTagsTable.onCreate(db);
		}
	}

	/**
	 * Returns the internal array itself, so a caller that changes an element changes provider
	 * routing.
	 */
	public Table[] getAllTables()
	{
		return mTables;
	}

	public SentItemTable getSentItemTable()
	{
		return mSentItemTable;
	}

	public ItemsTable getItemsTable()
	{
		return mItemsTable;
	}

	public FormsTable getFormsTable()
	{
		return mFormsTable;
	}

	public SupportInfoTable getSupportInfoTable()
	{
		return mSupportInfoTable;
	}

	public ConfigurationTable getConfigurationTable()
	{
		return mConfigurationTable;
	}

	public AccountDetailsTable getAccountDetailsTable()
	{
		return mAccountDetailsTable;
	}

	public DispatchedDRsTable getDispatchedDRsTable()
	{
		return mDispatchedDRsTable;
	}

	public UploadDRsTable getUploadDRsTable() {
		return mUploadDRsTable;
	}

	public UploadDRAttachmentsTable getUploadDRAttachmentsTable() {
		return mUploadDRAttachmentsTable;
	}

	public TagsTable getFormTagsTable() {
		return mFormTagsTable;
	}

	public TagsTable getOutboxTagsTable() {
		return mOutboxTagsTable;
	}

	public void deleteAll()
	{
		// Form tags and data-source links are cleared inside mFormsTable.deleteAllRows, together
		// with the form files.
		mSentItemTable.deleteAllRows();
		mItemsTable.deleteAllRows();
		mFormsTable.deleteAllRows();
		mSupportInfoTable.deleteAllRows();
		mConfigurationTable.deleteAllRows();
		mAccountDetailsTable.deleteAllRows();
		mDispatchedDRsTable.deleteAllRows();
		mUploadDRsTable.deleteAllRows();
		mUploadDRAttachmentsTable.deleteAllRows();
	}

	public void deleteItemsTable()
	{
		mItemsTable.deleteAllRows();

	}
	/**
	 * Creation is lazy and double-checked, and only the application context is kept, so the
	 * singleton does not hold on to whichever component asked first.
	 */
	public static ItemDatabaseHelper getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (ItemDatabaseHelper.class)
			{
				if (instance == null)
				{
					instance = new ItemDatabaseHelper(context.getApplicationContext());
				}
			}
		}

		return instance;
	}
}
