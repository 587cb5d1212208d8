/*
 * Maps the chairs_contentsessions table, linking a user to a content session id, and its Gson keys
 * match the columns.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

@DatabaseTable(tableName = "chairs_contentsessions")
public class ChairsContentsessions extends BaseModel {

    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * Kept as a String, unlike the int user_id in AuthorsResources and PersonalComment, so
     * matching it against those needs a conversion.
     */
    @DatabaseField
    @SerializedName("user_id")
    private String user_id;

    @DatabaseField
    @SerializedName("contentsession")
    private int contentsession;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentsession() {
        return contentsession;
    }

    /**
     * The setters for the two link fields return this so they can be chained; setId returns void.
     */
    public ChairsContentsessions setContentsession(int contentsession) {
        this.contentsession = contentsession;
        return this;
    }

    public String getUser_id() {
        return user_id;
    }

    public ChairsContentsessions setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }
}
