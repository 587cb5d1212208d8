/*
 * Holds one floor record as it arrives from the server and as it sits in the local floors table.
 * Gson fills the fields through their @SerializedName keys, and ORMLite maps the same fields to
 * columns through @DatabaseField. createFloor is the JSON entry point and hands the object to the
 * Gson instance shared on BaseModel. The getters and setters only read and write fields, with no
 * checks or side effects.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "floors")
public class Floor extends BaseModel {


    /**
     * The id comes from the server JSON and is the table's primary key (id = true), so ORMLite
     * does not generate it; two floors with the same id address the same row.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private int    id;
    @SerializedName("manage_id")
    @DatabaseField
    private String manage_id;
    @SerializedName("mtalk_id")
    @DatabaseField
    private String mtalk_id;
    @SerializedName("floor_name")
    @DatabaseField
    private String floor_name;
    @SerializedName("floor_html")
    @DatabaseField
    private String floor_html;
    @SerializedName("floor_png")
    @DatabaseField
    private String floor_png;
    /**
     * Kept as a primitive int like event_id, so a floor whose JSON lacks sort holds 0 rather than
     * null.
     */
    @SerializedName("sort")
    @DatabaseField
    private int    sort;
    @SerializedName("event_id")
    @DatabaseField
    private int    event_id;
    @SerializedName("created_at")
    @DatabaseField
    private Date   created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date   updated_at;


    /**
     * Declared after the timestamps but mapped like every other field: both its JSON key and its
     * column name are floor_type.
     */
    @SerializedName("floor_type")
    @DatabaseField
    private String floor_type;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getManage_id() {
        return manage_id;
    }

    public void setManage_id(final String manage_id) {
        this.manage_id = manage_id;
    }

    public String getMtalk_id() {
        return mtalk_id;
    }

    public void setMtalk_id(final String mtalk_id) {
        this.mtalk_id = mtalk_id;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public void setFloor_name(final String floor_name) {
        this.floor_name = floor_name;
    }

    public String getFloor_html() {
        return floor_html;
    }

    public void setFloor_html(final String floor_html) {
        this.floor_html = floor_html;
    }

    public String getFloor_png() {
        return floor_png;
    }

    public void setFloor_png(final String floor_png) {
        this.floor_png = floor_png;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(final int sort) {
        this.sort = sort;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(final int event_id) {
        this.event_id = event_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(final Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(final Date updated_at) {
        this.updated_at = updated_at;
    }

    public static Floor createFloor(final JsonObject json) {
        return BaseModel.gson.fromJson(json, Floor.class);
    }

    public String getFloor_type() {
        return floor_type;
    }

    public void setFloor_type(final String floor_type) {
        this.floor_type = floor_type;
    }
}
