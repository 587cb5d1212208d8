/*
 * Maps the contentsessiontypes table and the matching JSON, and its Gson names equal the column
 * names. Apart from the int id, the numeric fields are boxed Integers, so a missing or null value
 * in the JSON or the database stays null instead of becoming 0. sessionTotal lives only in memory.
 * Every setter returns void, so unlike in ContentSessionGroup these calls cannot be chained.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "contentsessiontypes")
public class ContentSessionType extends BaseModel{

    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * Calling intValue on any of these boxed fields, or assigning one to an int, throws
     * NullPointerException when the value is null.
     */
    @DatabaseField
    @SerializedName("manage_id")
    private Integer manage_id;

    @DatabaseField
    @SerializedName("mtalk_id")
    private Integer mtalk_id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    @SerializedName("color")
    private String color;

    /**
     * Kept as the raw Integer it arrives as. Nothing here turns it into a boolean, so callers
     * decide which numbers count as set.
     */
    @DatabaseField
    @SerializedName("is_hidden")
    private Integer is_hidden;

    @DatabaseField
    @SerializedName("use_as_filter")
    private Integer use_as_filter;

    @DatabaseField
    @SerializedName("event_id")
    private Integer event_id;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    @DatabaseField
    @SerializedName("updated_at")
    private Date updated_at;

    /**
     * Not stored, so it is 0 after loading from ORMLite until setSessionTotal is called.
     */
    private int sessionTotal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getManage_id() {
        return manage_id;
    }

    public void setManage_id(Integer manage_id) {
        this.manage_id = manage_id;
    }

    public Integer getMtalk_id() {
        return mtalk_id;
    }

    public void setMtalk_id(Integer mtalk_id) {
        this.mtalk_id = mtalk_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getUse_as_filter() {
        return use_as_filter;
    }

    public void setUse_as_filter(Integer use_as_filter) {
        this.use_as_filter = use_as_filter;
    }

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public int getSessionTotal() {
        return sessionTotal;
    }

    public void setSessionTotal(int sessionTotal) {
        this.sessionTotal = sessionTotal;
    }

    public Integer getIs_hidden() {
        return is_hidden;
    }

    public void setIs_hidden(Integer is_hidden) {
        this.is_hidden = is_hidden;
    }
}
