/*
 * Opens the SQLite database file named by DB_NAME at schema version 49 through OrmLite and hands
 * out one DAO per entity type, from booths and floors to sessions, resources, translations and
 * users. Callers build the helper with a Context and then ask for the DAO they need. Each getter
 * builds its DAO with getDao on its first call, keeps it in a private field and returns that same
 * instance afterwards. Neither lifecycle callback creates or alters tables, so the schema is
 * whatever the database file already holds. A getter whose DAO cannot be built logs the failure
 * and returns null.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import de.evvenix.apps.mevents.euretina2014.model.server.AuthorsResources;
import de.evvenix.apps.mevents.euretina2014.model.server.Booth;
import de.evvenix.apps.mevents.euretina2014.model.server.ChairsContentsessions;
import de.evvenix.apps.mevents.euretina2014.model.server.Contact;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionGroup;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentsessiongroupContentsessions;
import de.evvenix.apps.mevents.euretina2014.model.server.Contenttypes;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorGroup;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Resourcestypes;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.Translationkeys;
import de.evvenix.apps.mevents.euretina2014.model.server.Translations;
import de.evvenix.apps.mevents.euretina2014.model.server.User;

import java.sql.SQLException;

/**
 * Extends OrmLiteSqliteOpenHelper, so opening the file, checking its version and supplying the
 * ConnectionSource come from OrmLite and Android's SQLiteOpenHelper. This class adds only the DAO
 * cache.
 */
@SuppressWarnings("rawtypes")
public class DBHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Also used as the log tag by every getter's error message.
	 */
	public static final String TAG = DBHelper.class.getSimpleName();
	/**
	 * File name handed to SQLiteOpenHelper, which opens it in the app's database directory.
	 */
	public static final String DB_NAME = "2.sqlite";
	/**
	 * Compared with the version stored in the file. A new file triggers onCreate, and a file at a
	 * lower version, say 48, triggers onUpgrade with oldVersion 48 and newVersion 49.
	 */
	public static final int version = 49;

	/**
	 * Cached DAOs, one per entity, all keyed by Integer ids. Each stays null until its getter
	 * first succeeds. A failed build leaves it null, so the next call tries again.
	 */
	private Dao<Booth, Integer> boothDao;
	private Dao<Contact, Integer> contactDao;
	private Dao<Exhibitor, Integer> exhibitorDao;
	private Dao<ExhibitorGroup, Integer> exhibitorGroupDao;
	private Dao<ExhibitorMapping, Integer> exhibitorMappingDao;
	private Dao<Floor, Integer> floorDao;
	private Dao<Room, Integer> roomDao;
	private Dao<AuthorsResources, Integer> authorsResourcesDao;
	private Dao<ChairsContentsessions, Integer> chairsContentsessionsDao;
	private Dao<ContentsessiongroupContentsessions, Integer> contentsessiongroupContentsessionsDao;
	private Dao<ContentSessionGroup, Integer> contentSessionGroupDao;
	private Dao<Session, Integer> sessionDao;
	private Dao<Contenttypes, Integer> contenttypesDao;
	private Dao<ContentSessionType, Integer> contentSessionTypeDao;
	private Dao<Resource, Integer> resourceDao;
	private Dao<Resourcestypes, Integer> resourcestypesDao;
	private Dao<Translations, Integer> translationsDao;
	private Dao<Translationkeys, Integer> translationkeysDao;
	private Dao<User, Integer> userDao;

	/**
	 * Opening is deferred: SQLiteOpenHelper creates or upgrades the file only when a database is
	 * first requested, not in this constructor.
	 */
	public DBHelper(Context context) {
		// The null cursor factory selects SQLite's default cursors.
		super(context, DB_NAME, null, version);
		Log.i(TAG, "DbHelper constructor");
	}

	/**
	 * Runs only when the database file is first created. No tables are created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
	}

	/**
	 * Only logs the change, for example from 48 to 49. No table is dropped, created or migrated,
	 * so existing rows and schema are kept when version is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(TAG, "DbHelper onUpgrade, DB_VERSION from " + oldVersion + " to " + newVersion);
	}

	/**
	 * Only delegates to OrmLite. The cached DAO fields are not cleared, so a getter called after
	 * closing returns the DAO built before.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Pattern shared by every getter below: build on the first call, reuse afterwards. getDao
	 * takes the entity class and reads its table mapping from that class's annotations.
	 */
	public Dao<Booth, Integer> getBoothDao() {
		if (boothDao == null) {
			try {
				boothDao = getDao(Booth.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create boothDao");
			}
		}
		// Null here means the DAO could not be created. Callers get it without any exception, so
		// they must check for null before use.
		return boothDao;
	}

	public Dao<Contact, Integer> getContactDao() {
		if (contactDao == null) {
			try {
				contactDao = getDao(Contact.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create contactDao");
			}
		}
		return contactDao;
	}

	public Dao<Exhibitor, Integer> getExhibitorDao() {
		if (exhibitorDao == null) {
			try {
				exhibitorDao = getDao(Exhibitor.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create exhibitorDao");
			}
		}
		return exhibitorDao;
	}

	public Dao<ExhibitorMapping, Integer> getExhibitorMappingDao() {
		if (exhibitorMappingDao == null) {
			try {
				exhibitorMappingDao = getDao(ExhibitorMapping.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create exhibitorMappingDao");
			}
		}
		return exhibitorMappingDao;
	}

	public Dao<Floor, Integer> getFloorDao() {
		if (floorDao == null) {
			try {
				floorDao = getDao(Floor.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create floorDao");
			}
		}
		return floorDao;
	}

	public Dao<Room, Integer> getRoomDao() {
		if (roomDao == null) {
			try {
				roomDao = getDao(Room.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create roomDao");
			}
		}
		return roomDao;
	}

	public Dao<AuthorsResources, Integer> getAuthorsResourcesDao() {
		if (authorsResourcesDao == null) {
			try {
				authorsResourcesDao = getDao(AuthorsResources.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create authorsResourcesDao");
			}
		}
		return authorsResourcesDao;
	}

	/**
	 * Join-table entities use the same Integer id type, so queryForId and deleteById on this DAO
	 * also take an int.
	 */
	public Dao<ChairsContentsessions, Integer> getChairsContentsessionsDao() {
		if (chairsContentsessionsDao == null) {
			try {
				chairsContentsessionsDao = getDao(ChairsContentsessions.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create chairsContentsessionsDao");
			}
		}
		return chairsContentsessionsDao;
	}

	public Dao<ContentsessiongroupContentsessions, Integer> getContentsessiongroupContentsessionsDao() {
		if (contentsessiongroupContentsessionsDao == null) {
			try {
				contentsessiongroupContentsessionsDao = getDao(ContentsessiongroupContentsessions.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create contentsessiongroupContentsessionsDao");
			}
		}
		return contentsessiongroupContentsessionsDao;
	}

	public Dao<ContentSessionGroup, Integer> getContentSessionGroupDao() {
		if (contentSessionGroupDao == null) {
			try {
				contentSessionGroupDao = getDao(ContentSessionGroup.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create contentSessionGroupDao");
			}
		}
		return contentSessionGroupDao;
	}

	/**
	 * Later calls return the same instance, so one Session DAO is shared by every caller of this
	 * helper.
	 */
	public Dao<Session, Integer> getSessionDao() {
		if (sessionDao == null) {
			try {
				sessionDao = getDao(Session.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create sessionDao");
			}
		}
		return sessionDao;
	}

	public Dao<Contenttypes, Integer> getContenttypesDao() {
		if (contenttypesDao == null) {
			try {
				contenttypesDao = getDao(Contenttypes.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create contenttypesDao");
			}
		}
		return contenttypesDao;
	}

	public Dao<ContentSessionType, Integer> getContentSessionTypeDao() {
		if (contentSessionTypeDao == null) {
			try {
				contentSessionTypeDao = getDao(ContentSessionType.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create contentSessionTypeDao");
			}
		}
		return contentSessionTypeDao;
	}

	public Dao<Resource, Integer> getResourceDao() {
		if (resourceDao == null) {
			try {
				resourceDao = getDao(Resource.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create resourceDao");
			}
		}
		return resourceDao;
	}

	public Dao<Resourcestypes, Integer> getResourcestypesDao() {
		if (resourcestypesDao == null) {
			try {
				resourcestypesDao = getDao(Resourcestypes.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create resourcestypesDao");
			}
		}
		return resourcestypesDao;
	}

	public Dao<Translations, Integer> getTranslationsDao() {
		if (translationsDao == null) {
			try {
				translationsDao = getDao(Translations.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create resourcestypesDao");
			}
		}
		return translationsDao;
	}

	public Dao<Translationkeys, Integer> getTranslationkeysDao() {
		if (translationkeysDao == null) {
			try {
				translationkeysDao = getDao(Translationkeys.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create translationkeysDao");
			}
		}
		return translationkeysDao;
	}

	public Dao<User, Integer> getUserDao() {
		if (userDao == null) {
			try {
				userDao = getDao(User.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create userDao");
			}
		}
		return userDao;
	}

	/**
	 * Declared last but follows the same build-once rule as the others.
	 */
	public Dao<ExhibitorGroup, Integer> getExhibitorGroupDao() {
		if (exhibitorGroupDao == null) {
			try {
				exhibitorGroupDao = getDao(ExhibitorGroup.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DBHelper.TAG, "Can't create exhibitorGroupDao");
			}
		}
		return exhibitorGroupDao;
	}
}
