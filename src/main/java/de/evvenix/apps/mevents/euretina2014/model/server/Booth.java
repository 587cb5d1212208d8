/*
 * Describes a booth as stored in the booths table. createBooth parses JSON into a booth through
 * BaseModel's shared Gson, and the JSON keys match the column names. The two references at the end
 * hold a related ExhibitorMapping and Exhibitor in memory only.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "booths")
public class Booth extends BaseModel {

    /**
     * Primary key taken from the JSON id, not generated by the database.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("event_id")
    private int event_id;

    @DatabaseField
    @SerializedName("manage_id")
    private int manage_id;

    @DatabaseField
    @SerializedName("mtalk_id")
    private int mtalk_id;

    @DatabaseField
    private int exhibitor_manage_id;

    @DatabaseField
    @SerializedName("description")
    private String description;

    @DatabaseField
    @SerializedName("mapping_id")
    private String mapping_id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    private int exhibitor_id;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    @DatabaseField
    @SerializedName("updated_at")
    private Date updated_at;

    /**
     * Neither reference is a database column, so both are null on rows that ORMLite loads; Gson
     * fills them only if the JSON nests objects under these exact field names.
     */
    private ExhibitorMapping exhibitorMapping;
    private Exhibitor exhibitor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getManage_id() {
        return manage_id;
    }

    public void setManage_id(int manage_id) {
        this.manage_id = manage_id;
    }

    public int getMtalk_id() {
        return mtalk_id;
    }

    public void setMtalk_id(int mtalk_id) {
        this.mtalk_id = mtalk_id;
    }

    public int getExhibitor_manage_id() {
        return exhibitor_manage_id;
    }

    public void setExhibitor_manage_id(int exhibitor_manage_id) {
        this.exhibitor_manage_id = exhibitor_manage_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMapping_id() {
        return mapping_id;
    }

    public void setMapping_id(String mapping_id) {
        this.mapping_id = mapping_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExhibitor_id() {
        return exhibitor_id;
    }

    public void setExhibitor_id(int exhibitor_id) {
        this.exhibitor_id = exhibitor_id;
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

    public ExhibitorMapping getExhibitorMapping() {
        return exhibitorMapping;
    }

    public void setExhibitorMapping(ExhibitorMapping exhibitorMapping) {
        this.exhibitorMapping = exhibitorMapping;
    }

    public Exhibitor getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(Exhibitor exhibitor) {
        this.exhibitor = exhibitor;
    }

    /**
     * Builds a Booth directly from a JSON object with the shared Gson. Keys the object lacks leave
     * the ints at 0 and the references null, and a date string that Gson's default Date handling
     * cannot parse makes the call throw.
     */
    public static Booth createBooth(JsonObject json) {
        return gson.fromJson(json, Booth.class);
    }
}
