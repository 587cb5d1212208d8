/*
 * Stores one entry of a user's personal programme as a local row whose id is generated on insert.
 * user_id, source_id and source_type name the user and the item; the transient source field holds
 * the loaded object. Times and room sort are written through setters only and are never read back
 * here.
 */
package de.evvenix.apps.mevents.euretina2014.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A session ("contentsession") or presentation ("presentation") in a user's personal programme.
 * Local only; the id is generated.
 */
@DatabaseTable(tableName = "personal_programme")
public class PersonalProgramm {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Ties the row to one user's id, so several users' entries can share the table.
     */
    @DatabaseField
    public int user_id;

    /**
     * Server id of the item; source_type tells which kind of item the id belongs to.
     */
    @DatabaseField
    public int source_id;

    @DatabaseField
    public String source_type;

    /**
     * Marks whether this entry came from the server rather than being added on the device.
     */
    @DatabaseField
    public boolean from_server;

    @DatabaseField
    private Date starts_at;

    @DatabaseField
    private Date ends_at;

    @DatabaseField
    private int room_sort;

    /**
     * Session or Resource; not stored.
     */
    public Object source;

    public int getId() {
        return id;
    }

    public int getSource_id() {
        return source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setStarts_at(Date starts_at) {
        this.starts_at = starts_at;
    }

    public void setEnds_at(Date ends_at) {
        this.ends_at = ends_at;
    }

    public void setRoom_sort(int room_sort) {
        this.room_sort = room_sort;
    }
}
