/*
 * Maps one row of the translationkeys table and the matching JSON object, with each field bound by
 * ORMLite to the column of its own name and by Gson to the same-named key. The id field is the
 * primary key, and every setter except setId returns this so calls can be chained.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName="translationkeys")
public class Translationkeys extends BaseModel {

    @SerializedName("id")
    @DatabaseField(id = true)
    private int id;
    @SerializedName("key")
    @DatabaseField
    private String key;
    @SerializedName("created_at")
    @DatabaseField
    private Date created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date updated_at;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getKey() {
        return key;
    }
    public Translationkeys setKey(String key) {
        this.key = key;
        return this;
    }
    public Date getCreated_at() {
        return created_at;
    }
    public Translationkeys setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }
    public Date getUpdated_at() {
        return updated_at;
    }
    public Translationkeys setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }
}
