/*
 * Stores exhibitor group names in "exhibitorgroups" under the server's id. Gson or ORMLite fill
 * both fields, and only getName reads them.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

@DatabaseTable(tableName = "exhibitorgroups")
public class ExhibitorGroup extends BaseModel {

    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
