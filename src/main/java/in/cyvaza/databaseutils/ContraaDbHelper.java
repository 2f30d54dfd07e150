/*
 * Caches server JSON responses in a local SQLite database, one row per request key, where the key
 * is the request's method name plus fields such as status, category, vendor id and a paging start
 * index. getTableData picks a table and key columns by method name and reads the stored JSON
 * through getData. setTableData takes a fresh server response and either inserts a row, when
 * nothing is cached, or updates the row when the cached text differs, both through setData.
 * getData and setData are synchronized on the helper and open and close the database on every
 * call. The nested classes hold the table and column names that the schema, the selects and the
 * where clauses all share.
 */
package in.cyvaza.databaseutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.cyvaza.communication.ComReqBase;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.ReqCategoriesDbManager;
import in.cyvaza.communication.ReqContraaQuotesDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.ReqUsersDbManager;

public class ContraaDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Name of the SQLite file given to SQLiteOpenHelper; all five tables below live in this one
	 * file.
	 */
	public static String DATABASE_NAME = "contraadb";
	Context mContext;
	
	public ContraaDbHelper(Context context) {
		// Version 32: when an existing file carries a lower version, SQLiteOpenHelper calls
		// onUpgrade, which here changes nothing, so onCreate's schema applies only to a file
		// created from scratch.
		super(context, DATABASE_NAME, null, 32);
		mContext = context;
	}

	/**
	 * Builds five tables whose columns are all text, with no primary key or unique constraint;
	 * rows are found only through the where clauses built below, and getData reads just the first
	 * row that matches.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Users rows are keyed by method name and status.
		db.execSQL("create table " + Users.TABLE_NAME + " (" + Users.METHOD_NAME + " text," + Users.STATUS + " text," +
				Users.JSON_STRING + " text" + ");");
		
		// GetAllCategories and GetCatList share this table and are told apart by the value stored
		// in method_name.
		db.execSQL("create table " + Category.TABLE_NAME + " (" + Category.METHOD_NAME + " text," + Category.STATUS + " text," +
				Category.JSON_STRING + " text" + ");");
		
		// Tycoons adds cat_id, which holds the request's user type, and start_index, a page number
		// stored as text, so "0" is matched as a string.
		db.execSQL("create table " + Tycoons.TABLE_NAME + " (" + Tycoons.CAT_ID + " text," + Tycoons.METHOD_NAME + " text," + Tycoons.STATUS + " text," +
				Tycoons.INDEX + " text," + Tycoons.JSON_STRING + " text" + ");");
		
		// Messages adds tycoon_id for the vendor-based ad requests; GetContraaMessages rows leave
		// it null and are matched without it.
		db.execSQL("create table " + Messages.TABLE_NAME + " (" + Messages.TYCOON_ID + " text, " + Messages.METHOD_NAME + " text," + Messages.STATUS + " text," +
				Messages.INDEX + " text," + Messages.JSON_STRING + " text" + ");");
		
		// Followers rows are keyed by method name, status and start index.
		db.execSQL("create table " + Followers.TABLE_NAME + " (" + Followers.METHOD_NAME + " text," + Followers.STATUS + " text," +
				Followers.INDEX + " text," + Followers.JSON_STRING + " text" + ");");
	}

	/**
	 * Left empty, so a version change keeps the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	// Returns the first column of the first row, or null when there is no row or the value is empty
	// Synchronized with setData: the helper's one database is closed at the end of each call, so
	// calls from the request threads must not overlap.
	public synchronized String getData(String strQuery,String[] strWhereClauseArgs) throws Exception {
		
		// Stays null when the query matches no row, which callers read as "nothing cached".
		String strDbData = null;
		try {
			// A fresh handle is opened on each call and closed before returning, so no connection
			// is held between calls.
			SQLiteDatabase db = this.getReadableDatabase();
		
			Cursor cursor = db.rawQuery(strQuery,strWhereClauseArgs);
		
			// Only the first row's first column is read; every select built in getTableData asks
			// for json_string alone, so column 0 is the cached JSON.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				strDbData = cursor.getString(0);
			}
			// An empty stored value is turned into null, so callers treat it the same as a missing
			// row and take their insert path.
			if(strDbData != null) {
				if(strDbData.equals(""))
				{
					strDbData = null;
				}
			}
			cursor.close();
			db.close();
		}
		catch (Exception e) {
			throw e;
		}
		return strDbData;
		
	}
	
	/**
	 * Writes one cache row: a null strLocalData means insert insertCV; "" means write nothing; any
	 * other value means run the update only when it differs from strJsonString. Example: local
	 * "{a:1}" and new "{a:2}" compare unequal, so the update runs and true is returned; equal
	 * texts return false. setTableData calls the update path only after its own inequality check
	 * and the insert path only with null, so every call from there that completes returns true.
	 */
	public synchronized boolean setData(String strTableName, ContentValues insertCV, ContentValues updateCV,
			String strWhereClause,String[] strWhereClauseArgs, String strLocalData, String strJsonString) throws Exception {
		// True once an insert or update has been issued; the row counts those calls return are not
		// looked at.
		boolean bDbOprnPerformed = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// insertCV must already hold the key columns, since the insert writes exactly those
			// values and nothing else.
			if(strLocalData == null) {
				db.insert(strTableName, null, insertCV);
				bDbOprnPerformed = true;
			}
			else  
			{
				// An empty local value returns at once without touching the database.
				if(strLocalData.equals(""))
				{
					return true;
				}
				if(strLocalData.compareTo(strJsonString) != 0) {
					// Updates every row matching the where clause, so a duplicated key gets the
					// new JSON on all of its copies.
					db.update(strTableName, updateCV, strWhereClause, strWhereClauseArgs);
					bDbOprnPerformed = true;
				}
			}
			db.close();
		}
		catch (Exception e) {
			throw e;
		}
		return bDbOprnPerformed;
	}
	
	// Cached JSON for the request: null when nothing is cached, "" for methods that are never cached
	public String getTableData(ComReqBase comRequest) {
		// Method names with an empty branch, and names that match no branch, return this "".
		String strResultData = "";
		try {
			String strMethodName = comRequest.GetMethodName();
			
		
				
				// Users lookup by method name and the request's status.
				if(strMethodName.equals("VerifyUser"))
				{
					String strQuery = "select " + Users.JSON_STRING + " from " + Users.TABLE_NAME + " where " + Users.METHOD_NAME
							+ " = ? and " + Users.STATUS + "=?";
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus});
				}
				else if(strMethodName.equals("GetAllCategories"))
				{
					// Same query shape as GetCatList; only the method_name argument tells the two
					// caches apart.
					String strQuery = "select " + Category.JSON_STRING + " from " + Category.TABLE_NAME + " where " + Category.METHOD_NAME
							+ " = ? and " + Category.STATUS + "=?";
					ReqCategoriesDbManager objRequest = (ReqCategoriesDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus});
				}
			else if(strMethodName.equals("GetCatList")){
				String strQuery = "select " + Category.JSON_STRING + " from " + Category.TABLE_NAME + " where " + Category.METHOD_NAME
						+ " = ? and " + Category.STATUS + "=?";
				ReqCategoriesDbManager objRequest = (ReqCategoriesDbManager)comRequest;
				strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus});
			}
			else if(strMethodName.equals("AddUser"))
				{
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("AddUserFromSocialMedia"))
				{
					//No need to fetch the data from local database...Directly fetch from Server...
				}
			else if(strMethodName.equals("UpdateUser"))
				{
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetSubscribedVendors")){
					// The page index is fixed at "0", matching the value setTableData stores for
					// this method, and cat_id is matched against the request's user type.
					String strQuery = "select " + Tycoons.JSON_STRING + " from " + Tycoons.TABLE_NAME + " where " + Tycoons.METHOD_NAME
							+ " = ? and " + Tycoons.STATUS + "=? and " + Tycoons.CAT_ID + "=? and " + Tycoons.INDEX + "=?";
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mUserType, "0"});
				}
				else if(strMethodName.equals("SubscribeForAd")){
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetAdByVendorId")){
					// Ads are cached per vendor id and per start index, so each page of a vendor's
					// ads is its own row.
					String strQuery = "select " + Messages.JSON_STRING + " from " + Messages.TABLE_NAME + " where " + Messages.METHOD_NAME
							+ " = ? and " + Messages.STATUS + "=? and " + Messages.TYCOON_ID + "=? and " + Messages.INDEX + "=?";
					ReqAdDbManager objRequest = (ReqAdDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mVendorId, objRequest.mStartIndex});
				}
				else if(strMethodName.equals("GetAdForVendorByVendorId")){
					// Same table and key layout as GetAdByVendorId; the different method_name
					// keeps the two caches apart.
					String strQuery = "select " + Messages.JSON_STRING + " from " + Messages.TABLE_NAME + " where " + Messages.METHOD_NAME
							+ " = ? and " + Messages.STATUS + "=? and " + Messages.TYCOON_ID + "=? and " + Messages.INDEX + "=?";
					ReqAdDbManager objRequest = (ReqAdDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mVendorId, objRequest.mStartIndex});
				}
				else if(strMethodName.equals("UpdateViewedStatus")){
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetLimitedVendors")){
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					// Only the unfiltered vendor list is cached; with a search string such as
					// "abc" no query runs and "" is returned, so search results are always fetched
					// from the server.
					if(objRequest.mSearchString.equals(""))
					{
						String strQuery = "select " + Tycoons.JSON_STRING + " from " + Tycoons.TABLE_NAME + " where " + Tycoons.METHOD_NAME
								+ " = ? and " + Tycoons.STATUS + "=? and " + Tycoons.CAT_ID + "=? and " + Tycoons.INDEX + "=?";
						strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mUserType, objRequest.mStartIndex});
					}
				}
				else if(strMethodName.equals("GetSubscribersList")){
					// Followers query shared by both sub-modes below; the request's status selects
					// the mode and is also part of the key.
					String strQuery = "select " + Followers.JSON_STRING + " from " + Followers.TABLE_NAME + " where " + Followers.METHOD_NAME
							+ " = ? and " + Followers.STATUS + "=? and " + Followers.INDEX + "=?";
					ReqSubscriptionDbManager objRequest = (ReqSubscriptionDbManager)comRequest;
					// GetSubscribersList is always read from the cache, GetSubscribers only when
					// there is no search value, and any other status returns "".
					if(objRequest.mStatus.equals("GetSubscribersList"))
					{
						strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mStartIndex});
					}
					else if (objRequest.mStatus.equals("GetSubscribers"))
					{
						if(objRequest.mSearchValue == null || objRequest.mSearchValue.equals(""))
						{
							strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, objRequest.mStartIndex});
						}
					}
				}
				else if(strMethodName.equals("GetSubscribersShortList")){
					//Do Nothig
				}
				else if(strMethodName.equals("ToggleVisibility")){
					//DO NOTHING
				}
				else if(strMethodName.equals("DeleteAccount"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("ChangePassword"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("FileUpload"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("SendMessage"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("UploadProfilePic")){
					//DO NOTHING
				}
			else if(strMethodName.equals("UpdateProfilePic")){
				//DO NOTHING
			}
			else if(strMethodName.equals("GetAllUnViewedNotifications"))
			{
					//DO NOTHING
			}
			else if(strMethodName.equals("ChangeAccountType"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("ChangePrivacy"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscriptionCode"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("ChangeSubscriptionCode"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscribersPendingCount"))
				{
					// The pending count is cached as a single row with page index "0".
					String strQuery = "select " + Followers.JSON_STRING + " from " + Followers.TABLE_NAME + " where " + Followers.METHOD_NAME
							+ " = ? and " + Followers.STATUS + "=? and " + Followers.INDEX + "=?";
					ReqSubscriptionDbManager objRequest = (ReqSubscriptionDbManager)comRequest;
					strResultData = getData(strQuery, new String[]{strMethodName, objRequest.mStatus, "0"});
				}
				else if(strMethodName.equals("GetPendingFollowersCount"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscriberRequestCountNotification"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("LogRegId"))
				{
					//DO NOTHING
				}
			else if(strMethodName.equals("GetUnseenNotification"))
			{
				//DO NOTHING
			}
			else if(strMethodName.equals("GetContraaMessages"))
			{
				// Unlike the ad lookups, this query has no tycoon_id filter, and the key comes
				// from the request's Status and StartIndex fields.
				String strQuery = "select " + Messages.JSON_STRING + " from " + Messages.TABLE_NAME + " where " + Messages.METHOD_NAME
						+ " = ? and " + Messages.STATUS + "=? and " + Messages.INDEX + "=?";
				ReqContraaQuotesDbManager objRequest = (ReqContraaQuotesDbManager)comRequest;
				strResultData = getData(strQuery, new String[]{strMethodName, objRequest.Status, objRequest.StartIndex});
			}
				else if(strMethodName.equals("GetContraaQuotesNotification"))
				{
					//DO NOTHING
				}
				
			
		} catch (Exception e) {
			// The stack trace is printed and strResultData keeps whatever it held, which is ""
			// unless getData had already returned.
			e.printStackTrace();
		}
		return strResultData;
	}
	
	/**
	 * strLocalData is expected to be what getTableData returned for this same request, and it
	 * decides between insert and update; the VerifyUser, GetSubscribedVendors and
	 * GetSubscribersPendingCount branches ignore it and read the cache again themselves. Each
	 * where clause repeats the key columns of the matching select in getTableData, so the row that
	 * was read is the row that gets updated. If the two ever differ, the update matches no row
	 * while the next read still finds the old text.
	 */
	public boolean setTableData(ComReqBase comRequest, String strJsonString, String strLocalData) {
		// Starts true, so method names that are never cached, and texts that have not changed,
		// report success without writing.
		boolean bDbOperationSuccess = true;
		try {
			
			String strMethodName = comRequest.GetMethodName();
			
		
				
				if(strMethodName.equals("VerifyUser"))
				{
					// The cache is read again here instead of trusting strLocalData.
					String strLocalDbData = getTableData(comRequest); 
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					
					// Nothing cached, so a full row with its key columns is inserted; the null
					// passed on as the local value sends setData down its insert path.
					if(strLocalDbData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Users.JSON_STRING, strJsonString);
						insertCv.put(Users.METHOD_NAME, strMethodName);
						insertCv.put(Users.STATUS, objRequest.mStatus);
						bDbOperationSuccess = setData(Users.TABLE_NAME,insertCv,null,null,null,strLocalDbData,strJsonString);
					}
					
					else
					{
						// Only changed text is written; the where clause uses the same method name
						// and status as the read in getTableData.
						if(strLocalDbData.compareTo(strJsonString) != 0 )
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Users.JSON_STRING, strJsonString);
							String strWhereClause = Users.METHOD_NAME + " = ? and " + Users.STATUS + "=?";
							bDbOperationSuccess = setData(Users.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,objRequest.mStatus},strLocalDbData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("GetAllCategories"))
				{
					ReqCategoriesDbManager objRequest = (ReqCategoriesDbManager)comRequest;
					
					// Here the caller's strLocalData alone chooses between insert and update, so a
					// stale or wrong argument can insert a second row for the same key.
					if(strLocalData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Category.JSON_STRING, strJsonString);
						insertCv.put(Category.METHOD_NAME, strMethodName);
						insertCv.put(Category.STATUS, objRequest.mStatus);
						bDbOperationSuccess = setData(Category.TABLE_NAME, insertCv, null, null, null, strLocalData, strJsonString);
					}
					else
					{
						if(strLocalData.compareTo(strJsonString) != 0)
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Category.JSON_STRING, strJsonString);
							String strWhereClause = Category.METHOD_NAME + " = ? and " + Category.STATUS + "=?";
							bDbOperationSuccess = setData(Category.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,objRequest.mStatus},strLocalData,strJsonString);
						}
					}
				}
			else if(strMethodName.equals("GetCatList")){
				ReqCategoriesDbManager objRequest = (ReqCategoriesDbManager)comRequest;

				// Mirrors GetAllCategories, but stores GetCatList as the method name in the shared
				// Category table.
				if(strLocalData == null)
				{
					ContentValues insertCv = new ContentValues();
					insertCv.put(Category.JSON_STRING, strJsonString);
					insertCv.put(Category.METHOD_NAME, strMethodName);
					insertCv.put(Category.STATUS, objRequest.mStatus);
					bDbOperationSuccess = setData(Category.TABLE_NAME, insertCv, null, null, null, strLocalData, strJsonString);
				}
				else
				{
					if(strLocalData.compareTo(strJsonString) != 0)
					{
						ContentValues updateCv = new ContentValues();
						updateCv.put(Category.JSON_STRING, strJsonString);
						String strWhereClause = Category.METHOD_NAME + " = ? and " + Category.STATUS + "=?";
						bDbOperationSuccess = setData(Category.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,objRequest.mStatus},strLocalData,strJsonString);
					}
				}
			}
			else if(strMethodName.equals("AddUser"))
				{
					//No need to fetch the data from local database...Directly fetch from Server...
				}
			else if(strMethodName.equals("AddUserFromSocialMedia"))
			{
				//No need to fetch the data from local database...Directly fetch from Server...
			}
				else if(strMethodName.equals("UpdateUser"))
				{
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetSubscribedVendors")){
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					
					// The cache is read again, so the argument is not used for this method.
					String strLocalDbData = getTableData(comRequest); 
					
					if(strLocalDbData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Tycoons.JSON_STRING, strJsonString);
						insertCv.put(Tycoons.METHOD_NAME, strMethodName);
						insertCv.put(Tycoons.STATUS, objRequest.mStatus);
						insertCv.put(Tycoons.CAT_ID, objRequest.mUserType);
						// Stored as "0" so the fixed "0" used when this cache is read finds the
						// row.
						insertCv.put(Tycoons.INDEX, "0");
						bDbOperationSuccess = setData(Tycoons.TABLE_NAME,insertCv,null,null,null,strLocalDbData,strJsonString);
					}
					
					else
					{
						if(strLocalDbData.compareTo(strJsonString) != 0 )
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Tycoons.JSON_STRING, strJsonString);
							String strWhereClause = Tycoons.METHOD_NAME + " = ? and " + Tycoons.STATUS + "=? and " 
						+ Tycoons.CAT_ID + "=? and " + Tycoons.INDEX + "=?";
							bDbOperationSuccess = setData(Tycoons.TABLE_NAME,null,updateCv,strWhereClause,
									new String[]{strMethodName, objRequest.mStatus, objRequest.mUserType, "0"},strLocalDbData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("SubscribeForAd")){
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetAdByVendorId")){
					ReqAdDbManager objRequest = (ReqAdDbManager)comRequest;
					// The insert must carry both tycoon_id and start_index, because getTableData
					// filters on both when it reads ads back.
					if(strLocalData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Messages.JSON_STRING, strJsonString);
						insertCv.put(Messages.METHOD_NAME, strMethodName);
						insertCv.put(Messages.STATUS, objRequest.mStatus);
						insertCv.put(Messages.INDEX, objRequest.mStartIndex);
						insertCv.put(Messages.TYCOON_ID, objRequest.mVendorId);
						bDbOperationSuccess = setData(Messages.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
					}
					else
					{
						if(strLocalData.compareTo(strJsonString) != 0)
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Messages.JSON_STRING, strJsonString);
							String strWhereClause = Messages.METHOD_NAME + " = ? and " + Messages.STATUS + "=? and "
							+ Messages.TYCOON_ID + "=? and " + Messages.INDEX + "=?";
							// The argument order of method, status, vendor id, start index follows
							// the order of the placeholders in the where clause.
							bDbOperationSuccess = setData(Messages.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
									objRequest.mStatus, objRequest.mVendorId, objRequest.mStartIndex},strLocalData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("GetAdForVendorByVendorId")){
					ReqAdDbManager objRequest = (ReqAdDbManager)comRequest;
					if(strLocalData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Messages.JSON_STRING, strJsonString);
						insertCv.put(Messages.METHOD_NAME, strMethodName);
						insertCv.put(Messages.STATUS, objRequest.mStatus);
						insertCv.put(Messages.INDEX, objRequest.mStartIndex);
						insertCv.put(Messages.TYCOON_ID, objRequest.mVendorId);
						bDbOperationSuccess = setData(Messages.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
					}
					else
					{
						if(strLocalData.compareTo(strJsonString) != 0)
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Messages.JSON_STRING, strJsonString);
							String strWhereClause = Messages.METHOD_NAME + " = ? and " + Messages.STATUS + "=? and "
							+ Messages.TYCOON_ID + "=? and " + Messages.INDEX + "=?";
							bDbOperationSuccess = setData(Messages.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
									objRequest.mStatus, objRequest.mVendorId, objRequest.mStartIndex},strLocalData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("UpdateViewedStatus")){
					//No need to fetch the data from local database...Directly fetch from Server...
				}
				else if(strMethodName.equals("GetLimitedVendors")){
					ReqUsersDbManager objRequest = (ReqUsersDbManager)comRequest;
					// Same guard as in getTableData: a response to a search is never stored, so it
					// cannot come back as the unfiltered list.
					if(objRequest.mSearchString.equals(""))
					{
						if(strLocalData == null)
						{
							ContentValues insertCv = new ContentValues();
							insertCv.put(Tycoons.JSON_STRING, strJsonString);
							insertCv.put(Tycoons.METHOD_NAME, strMethodName);
							insertCv.put(Tycoons.STATUS, objRequest.mStatus);
							insertCv.put(Tycoons.INDEX, objRequest.mStartIndex);
							insertCv.put(Tycoons.CAT_ID, objRequest.mUserType);
							bDbOperationSuccess = setData(Tycoons.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
						}
						
						else
						{
							if(strLocalData.compareTo(strJsonString) != 0)
							{
								ContentValues updateCv = new ContentValues();
								updateCv.put(Tycoons.JSON_STRING, strJsonString);
								String strWhereClause = Tycoons.METHOD_NAME + " = ? and " + Tycoons.STATUS + "=? and "
								+ Tycoons.CAT_ID + "=? and " + Tycoons.INDEX + "=?";
								bDbOperationSuccess = setData(Tycoons.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
										objRequest.mStatus, objRequest.mUserType, objRequest.mStartIndex},strLocalData,strJsonString);
							}
						}
					}
				}
				else if(strMethodName.equals("GetSubscribersList")){
					ReqSubscriptionDbManager objRequest = (ReqSubscriptionDbManager)comRequest;
					
					if(strLocalData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Followers.JSON_STRING, strJsonString);
						insertCv.put(Followers.METHOD_NAME, strMethodName);
						insertCv.put(Followers.STATUS, objRequest.mStatus);
						insertCv.put(Followers.INDEX, objRequest.mStartIndex);
						// The row is built first but written only for the two statuses that
						// getTableData reads; a GetSubscribers response with a search value, or
						// any other status, is dropped.
						if(objRequest.mStatus.equals("GetSubscribersList"))
						{
							bDbOperationSuccess = setData(Followers.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
						}
						else if (objRequest.mStatus.equals("GetSubscribers"))
						{
							if(objRequest.mSearchValue == null || objRequest.mSearchValue.equals(""))
							{
								bDbOperationSuccess = setData(Followers.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
							}
						}
					}
					else
					{
						// The text comparison runs before the status check, so an unchanged
						// response writes nothing whatever the status is.
						if(strLocalData.compareTo(strJsonString) != 0)
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Followers.JSON_STRING, strJsonString);
							String strWhereClause = Followers.METHOD_NAME + " = ? and " + Followers.STATUS + "=? and "
									+ Followers.INDEX + "=?";
							if(objRequest.mStatus.equals("GetSubscribersList"))
							{
								bDbOperationSuccess = setData(Followers.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
										objRequest.mStatus, objRequest.mStartIndex},strLocalData,strJsonString);
							}
							else if (objRequest.mStatus.equals("GetSubscribers"))
							{
								if(objRequest.mSearchValue == null || objRequest.mSearchValue.equals(""))
								{
									bDbOperationSuccess = setData(Followers.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
											objRequest.mStatus, objRequest.mStartIndex},strLocalData,strJsonString);
								}
							}
						}
					}
				}
				else if(strMethodName.equals("GetSubscribersShortList")){
					//Do Nothig
				}
				else if(strMethodName.equals("ToggleVisibility")){
					//DO NOTHING
				}
				else if(strMethodName.equals("DeleteAccount"))
				{
					//DO NOTHING 
				}
				else if(strMethodName.equals("ChangePassword"))
				{
					//DO NOTHING  
				}
				else if(strMethodName.equals("FileUpload"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("SendMessage"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("UploadProfilePic")){
					//DO NOTHING
				}
		else if(strMethodName.equals("UpdateProfilePic")){
			//DO NOTHING
		}
				else if(strMethodName.equals("GetAllUnViewedNotifications"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("ChangeAccountType"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("ChangePrivacy"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscriptionCode"))
				{
					//DO NOTHING 
				}
				else if(strMethodName.equals("ChangeSubscriptionCode"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscribersPendingCount"))
				{
					ReqSubscriptionDbManager objRequest = (ReqSubscriptionDbManager)comRequest;
					
					// The cache is read again, so the argument is not used for this method.
					String strLocalDbData = getTableData(comRequest);
					
					if(strLocalDbData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Followers.JSON_STRING, strJsonString);
						insertCv.put(Followers.METHOD_NAME, strMethodName);
						insertCv.put(Followers.STATUS, objRequest.mStatus);
						// Fixed page index "0", the same value the read side queries with.
						insertCv.put(Followers.INDEX, "0");
						bDbOperationSuccess = setData(Followers.TABLE_NAME,insertCv,null,null,null,strLocalDbData,strJsonString);
					}
					
					else
					{
						if(strLocalDbData.compareTo(strJsonString) != 0 )
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Followers.JSON_STRING, strJsonString);
							String strWhereClause = Followers.METHOD_NAME + " = ? and " + Followers.STATUS + "=? and "
										+ Followers.INDEX + "=?";
							
							bDbOperationSuccess = setData(Followers.TABLE_NAME,null,updateCv,strWhereClause,new String[]{strMethodName,
									objRequest.mStatus, "0"},strLocalDbData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("GetPendingFollowersCount"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetSubscriberRequestCountNotification"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("LogRegId"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetUnseenNotification"))
				{
					//DO NOTHING
				}
				else if(strMethodName.equals("GetContraaMessages"))
				{
					ReqContraaQuotesDbManager objRequest = (ReqContraaQuotesDbManager)comRequest;
					
					// No tycoon_id is stored here, and the update below matches on method name,
					// status and start index only.
					if(strLocalData == null)
					{
						ContentValues insertCv = new ContentValues();
						insertCv.put(Messages.JSON_STRING, strJsonString);
						insertCv.put(Messages.METHOD_NAME, strMethodName);
						insertCv.put(Messages.STATUS, objRequest.Status);
						insertCv.put(Messages.INDEX, objRequest.StartIndex);
						
						bDbOperationSuccess = setData(Messages.TABLE_NAME,insertCv,null,null,null,strLocalData,strJsonString);
					}
					else
					{
						if(strLocalData.compareTo(strJsonString)!=0)
						{
							ContentValues updateCv = new ContentValues();
							updateCv.put(Messages.JSON_STRING, strJsonString);
							String strWhereClause = Messages.METHOD_NAME + " = ? and " + Messages.STATUS + "=? and "
									+ Messages.INDEX + "=?";
							bDbOperationSuccess = setData(Messages.TABLE_NAME,null,updateCv,strWhereClause,
									new String[]{strMethodName,objRequest.Status,objRequest.StartIndex},strLocalData,strJsonString);
						}
					}
				}
				else if(strMethodName.equals("GetContraaQuotesNotification"))
				{
					//DO NOTHING
				}
				
			
		} catch (Exception e) {
			// Errors are printed and the flag keeps its last value, which is true unless a setData
			// call before the failure returned false.
			e.printStackTrace();
		}
		return bDbOperationSuccess;
	}
	/**
	 * Column and table names shared by the CREATE statement and every select and where clause;
	 * renaming one alters the schema only for newly created files, because onUpgrade leaves
	 * existing tables alone.
	 */
	static class Users
	{
		public static String TABLE_NAME = "Users";
		public static String METHOD_NAME = "method_name";
		public static String STATUS = "status";
		public static String JSON_STRING = "json_string";
	}
	static class Category
	{
		public static String TABLE_NAME = "Category";
		public static String METHOD_NAME = "method_name";
		public static String STATUS = "status";
		public static String JSON_STRING = "json_string";
	}
	/**
	 * INDEX maps to the start_index column, which Messages and Followers also use for their page
	 * number.
	 */
	static class Tycoons
	{ 
		public static String TABLE_NAME = "Tycoons";
		public static String CAT_ID = "cat_id";
		public static String METHOD_NAME = "method_name";
		public static String STATUS = "status";
		public static String INDEX = "start_index";
		public static String JSON_STRING = "json_string";
	}
	/**
	 * TYCOON_ID holds the vendor id of the ad requests.
	 */
	static class Messages
	{ 
		public static String TABLE_NAME = "Messages";
		public static String TYCOON_ID = "tycoon_id";
		public static String METHOD_NAME = "method_name";
		public static String STATUS = "status";
		public static String INDEX = "start_index";
		public static String JSON_STRING = "json_string";
	}
	/**
	 * Subscriber lists and the pending count both live in this table and are told apart by method
	 * name and status.
	 */
	static class Followers
	{ 
		public static String TABLE_NAME = "Followers";
		public static String METHOD_NAME = "method_name";
		public static String STATUS = "status";
		public static String INDEX = "start_index";
		public static String JSON_STRING = "json_string";
	}
	
}
