/*
 * Stores a room in "rooms" under the server's id and carries two values that are filled after
 * loading. sort holds the server's ordering value. sessionTotal and exhibitorMapping have setters
 * only and live only in memory. createRoom maps the server's JSON through BaseModel's gson.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

@DatabaseTable(tableName = "rooms")
public class Room extends BaseModel {

    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("title")
    private String title;

    /**
     * Server-supplied ordering number, stored as-is; 0 when the JSON has no "sort".
     */
    @DatabaseField
    @SerializedName("sort")
    private int sort;

    /**
     * Not persisted: sessionTotal comes from a count in SQL, exhibitorMapping is set by hand.
     */
    private int sessionTotal;
    /**
     * Written only through setExhibitorMapping; nothing in this class reads it.
     */
    private ExhibitorMapping exhibitorMapping;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public int getSessionTotal() {
        return sessionTotal;
    }

    public void setSessionTotal(int sessionTotal) {
        this.sessionTotal = sessionTotal;
    }

    public void setExhibitorMapping(ExhibitorMapping exhibitorMapping) {
        this.exhibitorMapping = exhibitorMapping;
    }

    /**
     * Only title, sort and id come from the JSON here; sessionTotal and exhibitorMapping keep
     * their defaults (0 and null).
     */
    public static Room createRoom(JsonObject json) {
        return gson.fromJson(json, Room.class);
    }
}
