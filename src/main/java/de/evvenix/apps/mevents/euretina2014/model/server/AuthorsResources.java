/*
 * Maps the authors_resources table, pairing a resource id with a user id, and its Gson names match
 * the column names.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

@DatabaseTable(tableName = "authors_resources")
public class AuthorsResources extends BaseModel {

    /**
     * With id = true the key is supplied, not generated, so a row keeps the id it is given, and
     * inserting a second row with the same id collides with the first.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("resource_id")
    private int resource_id;

    @DatabaseField
    @SerializedName("user_id")
    private int user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResource_id() {
        return resource_id;
    }

    public AuthorsResources setResource_id(int resource_id) {
        this.resource_id = resource_id;
        return this;
    }

    public int getUser_id() {
        return user_id;
    }

    public AuthorsResources setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

}
