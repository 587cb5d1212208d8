/*
 * Maps an exhibitor from the server's JSON and stores it in "exhibitors" under the server's id.
 * Persisted fields come from Gson or ORMLite. groupName, booths and contact have setters and are
 * attached later by other code. contact_id holds the id of the Contact row that setContact is
 * expected to supply.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.List;

@DatabaseTable(tableName = "exhibitors")
public class Exhibitor extends BaseModel {

    /**
     * Server id used as the primary key, not generated; it is also what getId returns to callers.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    @SerializedName("description")
    private String description;

    @DatabaseField
    @SerializedName("logo_api_url")
    private String logo_api_url;

    /**
     * Refers to a Contact row by its id; 0 when the JSON has no contact_id.
     */
    @DatabaseField
    @SerializedName("contact_id")
    private int contact_id;

    /**
     * Not persisted: the group name comes from a join, booths and contact from their own tables
     * (or nested JSON).
     */
    private String groupName;
    /**
     * These two fields have no SerializedName, so Gson reads them from JSON keys named exactly
     * "booths" and "contact".
     */
    private List<Booth> booths;
    private Contact contact;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo_api_url() {
        return logo_api_url;
    }

    public int getContact_id() {
        return contact_id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Booth> getBooths() {
        return booths;
    }

    public void setBooths(List<Booth> booths) {
        this.booths = booths;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Uses BaseModel's gson; nested arrays or objects under "booths" and "contact" fill the
     * non-persisted fields, and an absent key leaves them null.
     */
    public static Exhibitor createExhibitor(JsonObject json) {
        return gson.fromJson(json, Exhibitor.class);
    }
}
