/*
 * Reads translation key records through the Translationkeys DAO of the shared DBHelper, turning
 * any exception into a logged empty list or null.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Translationkeys;

import java.util.ArrayList;
import java.util.List;

public class TranslationkeysDbAdapter {
    public final static String TAG = TranslationkeysDbAdapter.class.getSimpleName();
    private DBHelper dbHelper;

    public TranslationkeysDbAdapter(Context context){

        dbHelper= OpenHelperManager.getHelper(context, DBHelper.class);
    }

    /**
     * Every stored translation key; the list is empty both on failure and when the table has no
     * rows.
     */
    public List<Translationkeys> queryForAll(){
        List<Translationkeys> ret;
        try {
            ret = dbHelper.getTranslationkeysDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = new ArrayList<Translationkeys>();
        }
        return ret;
    }

    /**
     * Null both when no row has this id and when the lookup fails.
     */
    public Translationkeys queryForId(int id){
        Translationkeys ret;
        try {
            ret = dbHelper.getTranslationkeysDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = null;
        }
        return ret;
    }

}
