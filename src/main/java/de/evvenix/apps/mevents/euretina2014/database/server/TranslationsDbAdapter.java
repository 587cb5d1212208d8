/*
 * Reads translation rows through the shared ORMLite helper obtained in the constructor, and turns
 * any exception into a logged error plus a fallback value. queryForAll falls back to an empty
 * list, queryForId to null, and getByKey to null. getByKey joins translations to translationkeys
 * by key and language, retries with English when nothing matches, and keeps the first row.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Translations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.util.Strings;

public class TranslationsDbAdapter {
	public static final String TAG = TranslationsDbAdapter.class.getSimpleName();
	private DBHelper dbHelper;

	public TranslationsDbAdapter(Context context) {
		dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	/**
	 * When the DAO call throws, the error is logged and an empty list is returned.
	 */
	public List<Translations> queryForAll() {
		List<Translations> list = null;
		try {
			list = dbHelper.getTranslationsDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			list = new ArrayList<Translations>();
		}
		return list;
	}

	public Translations queryForId(int id) {
		Translations item = null;
		try {
			item = dbHelper.getTranslationsDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return item;
	}

	
	/**
	 * Both key and language go through LIKE, so % and _ in them act as wildcards. Example: key
	 * "title" with language "de" and no German row runs the second query with 'en'. If that also
	 * finds nothing, null is returned.
	 */
	public Translations getByKey(String key, String inputlanguage) {
		Translations result = null;
		List<Translations> list = new ArrayList<Translations>();
		try {
			String language = inputlanguage;
			// An empty language becomes "en", so a miss here makes the fallback below repeat the
			// same lookup.
			if(Strings.isEmpty(language)){
				language = "en";
			}
			String query = "Select translations.* from translations INNER join translationkeys on translations.translationkey_id = translationkeys.id "
					+ "where translationkeys.key LIKE ?"
					+ " AND language LIKE ?";

			RawRowMapper<Translations> rawRowMapper = dbHelper.getTranslationsDao().getRawRowMapper();

			GenericRawResults<Translations> resultrawresults = dbHelper.getTranslationsDao().queryRaw(query,
					rawRowMapper, key, language);
			list = resultrawresults.getResults();
			
			// fall back to English when the requested language has no entry
			if (CollectionUtils.isEmpty(list)) {
				query = "Select translations.* from translations INNER join translationkeys on translations.translationkey_id = translationkeys.id "
						+ "where translationkeys.key LIKE ?"
						+ " AND language LIKE 'en'";

				resultrawresults = dbHelper.getTranslationsDao().queryRaw(query, rawRowMapper, key);
				list = resultrawresults.getResults();
			}

			// When several rows match, only the first one the database returns is used.
			if (CollectionUtils.isNotEmpty(list)) {
				result = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
}
