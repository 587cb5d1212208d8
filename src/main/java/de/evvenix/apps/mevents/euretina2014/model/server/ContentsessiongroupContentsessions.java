/*
 * Maps the contentsessiongroup_contentsessions table, where each row pairs a group reference with
 * a content session id for one event. Field names and JSON keys match. Every setter except setId
 * returns this for chaining.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "contentsessiongroup_contentsessions")
public class ContentsessiongroupContentsessions extends BaseModel{

    /**
     * Supplied primary key, so a row keeps its given id and a second insert with the same id
     * clashes.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * The group is referenced by a String, the same type as ContentSessionGroup.manage_id, not by
     * the group's int id, so lookups by this field compare strings.
     */
    @DatabaseField
    @SerializedName("contentsessiongroup_manage_id")
    private String contentsessiongroup_manage_id;

    /**
     * The session side, by contrast, is an int, and a JSON object without contentsession_id leaves
     * it at 0.
     */
    @DatabaseField
    @SerializedName("contentsession_id")
    private int contentsession_id;

    /**
     * A plain int, so a missing event also reads as 0 rather than null.
     */
    @DatabaseField
    @SerializedName("event_id")
    private int event_id;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    @DatabaseField
    @SerializedName("updated_at")
    private Date updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContentsessiongroup_manage_id() {
        return contentsessiongroup_manage_id;
    }

    public ContentsessiongroupContentsessions setContentsessiongroup_manage_id(String contentsessiongroup_manage_id) {
        this.contentsessiongroup_manage_id = contentsessiongroup_manage_id;
        return this;
    }

    public int getContentsession_id() {
        return contentsession_id;
    }

    public ContentsessiongroupContentsessions setContentsession_id(int contentsession_id) {
        this.contentsession_id = contentsession_id;
        return this;
    }

    public int getEvent_id() {
        return event_id;
    }

    public ContentsessiongroupContentsessions setEvent_id(int event_id) {
        this.event_id = event_id;
        return this;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public ContentsessiongroupContentsessions setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public ContentsessiongroupContentsessions setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }
}
