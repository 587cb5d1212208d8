/*
 * Opens the "setting.sqlite" database through ORMLite as one shared helper and hands out cached
 * DAOs for Account, Login, PersonalProgramm, PersonalComment and Statistic. Adapters call
 * getHelper and then a DAO getter, so every adapter works on the same helper instance and the same
 * DAO objects. onCreate creates the five tables when the database file is new, while onUpgrade
 * only logs the version change, so raising the version does not alter existing tables.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database Helper for get database access.
 * Use singleton for one instance of Database
 */
public class SettingDBHelper extends OrmLiteSqliteOpenHelper {
	
	public static final String TAG = SettingDBHelper.class.getSimpleName();

	
	public static final String DB_NAME = "setting.sqlite";  	// имя файла базы данных
	/**
	 * Passed to the open helper; a higher value than the stored one triggers onUpgrade, which
	 * changes no schema.
	 */
	public static final int version = 49;
	private static SettingDBHelper helper = null;
	/**
	 * Counts calls to getHelper.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	
	private Dao<Account, Integer> accountDao = null;
	private Dao<Login, Integer> loginDao = null;
	private Dao<PersonalProgramm, Integer> personalProgrammDao = null;
	private Dao<PersonalComment, Integer> personalCommentDao = null;
	private Dao<Statistic, Integer> statisticDao = null;
	
	public SettingDBHelper(Context context) {
	    super(context, DB_NAME, null, version);
	    Log.i(TAG, "DbHelper constructor");
    }

	/**
	 * Synchronized so concurrent first calls build only one helper; the context from the first
	 * call is the one kept, and later contexts are ignored.
	 */
	public static synchronized SettingDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new SettingDBHelper(context);
		}
		usageCounter.incrementAndGet();
		return helper;
	}

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
    	try {
    		Log.i(TAG, "DbHelper onCreate");
    		// createTableIfNotExists leaves an existing table and its rows untouched.
    		TableUtils.createTableIfNotExists(connectionSource, Account.class);
    		TableUtils.createTableIfNotExists(connectionSource, Login.class);
    		TableUtils.createTableIfNotExists(connectionSource, PersonalProgramm.class);
    		TableUtils.createTableIfNotExists(connectionSource, PersonalComment.class);
    		TableUtils.createTableIfNotExists(connectionSource, Statistic.class);
    		
    	} catch(SQLException ex) {
    		Log.e(TAG, "Can't create database");
    		// Rethrown unchecked because onCreate cannot throw SQLException, so a failed table
    		// creation ends the open instead of leaving a half-built database.
    		throw new RuntimeException(ex);
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion){
    	Log.i(TAG, "DbHelper onUpgrade, DB_VERSION from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void close(){
        super.close();
    }
        
    // /////////////////////////////////////////////////////////////////
    // DAO getters

    public Dao<Account, Integer> getAccountDao() {
    	// Each getter creates its DAO on first use and caches it; if getDao throws, the error is
    	// logged, null is returned and the next call tries again.
    	if (accountDao == null) {
    		try {
				accountDao = getDao(Account.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, "Can't create roomDao");
			}
    	}
    	
    	return accountDao;
	}  
    
    public Dao<Login, Integer> getLoginDao() {
    	if (loginDao == null) {
    		try {
				loginDao = getDao(Login.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, "Can't create loginDao");
			}
    	}
    	
    	return loginDao;
	} 
    
    public Dao<PersonalProgramm, Integer> getPersonalProgrammDao() {
    	if (personalProgrammDao == null) {
    		try {
				personalProgrammDao = getDao(PersonalProgramm.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, "Can't create personalProgrammDao");
			}
    	}
    	
    	return personalProgrammDao;
	}
    
    public Dao<PersonalComment, Integer> getPersonalCommentDao() {
    	if (personalCommentDao == null) {
    		try {
    			personalCommentDao = getDao(PersonalComment.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, "Can't create personalCommentDao");
			}
    	}
    	
    	return personalCommentDao;
	}
    
    public Dao<Statistic, Integer> getStatisticDao() {
    	if (statisticDao == null) {
    		try {
    			statisticDao = getDao(Statistic.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, "Can't create statisticDao");
			}
    	}
    	
    	return statisticDao;
	}
	
}
