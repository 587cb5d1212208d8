/*
 * Holds one row of contentsessiongroups, filled from JSON or from the database, since the Gson and
 * ORMLite names match. Most setters return this so a group can be built in one chained expression,
 * while setId and setSessionTotal return void. sessionTotal sits beside the stored fields but
 * lives only in memory.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "contentsessiongroups")
public class ContentSessionGroup extends BaseModel{

    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * manage_id and mtalk_id are both Strings here, while ContentSessionType keeps fields with the
     * same names as Integers. ContentsessiongroupContentsessions.contentsessiongroup_manage_id is
     * also a String.
     */
    @DatabaseField
    @SerializedName("manage_id")
    private String manage_id;

    @DatabaseField
    @SerializedName("mtalk_id")
    private String mtalk_id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    @SerializedName("color")
    private String color;

    @DatabaseField
    @SerializedName("event_id")
    private int event_id;

    @DatabaseField
    @SerializedName("updated_at")
    private Date updated_at;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    /**
     * Not a database column, so it is 0 on every row ORMLite loads. Gson would set it only from a
     * key named exactly sessionTotal; otherwise it has to be set through setSessionTotal.
     */
    private int sessionTotal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getManage_id() {
        return manage_id;
    }

    public ContentSessionGroup setManage_id(String manage_id) {
        this.manage_id = manage_id;
        return this;
    }

    public String getMtalk_id() {
        return mtalk_id;
    }

    public ContentSessionGroup setMtalk_id(String mtalk_id) {
        this.mtalk_id = mtalk_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ContentSessionGroup setName(String name) {
        this.name = name;
        return this;
    }

    public String getColor() {
        return color;
    }

    public ContentSessionGroup setColor(String color) {
        this.color = color;
        return this;
    }

    public int getEvent_id() {
        return event_id;
    }

    public ContentSessionGroup setEvent_id(int event_id) {
        this.event_id = event_id;
        return this;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public ContentSessionGroup setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public ContentSessionGroup setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }

    public int getSessionTotal() {
        return sessionTotal;
    }

    public void setSessionTotal(int sessionTotal) {
        this.sessionTotal = sessionTotal;
    }
}
