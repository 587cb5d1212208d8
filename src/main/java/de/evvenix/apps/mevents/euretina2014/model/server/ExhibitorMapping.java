/*
 * Holds one row from exhibitor_mappings, either loaded by ORMLite or built from JSON by
 * createExhibitorMapping with BaseModel's shared Gson. It ties ids for an event, floor, room and
 * booth, each in a plain form and a manage form, to two coordinate pairs. Booth keeps a reference
 * to one of these objects in memory. Only id is a primitive; every other number is a boxed Integer
 * and can be null.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "exhibitor_mappings")
public class ExhibitorMapping extends BaseModel {

    /**
     * Supplied primary key, taken from the JSON id rather than generated.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * A null here means the JSON or the database row had no value, and unboxing it into an int
     * throws NullPointerException.
     */
    @DatabaseField
    @SerializedName("event_id")
    private Integer event_id;

    @DatabaseField
    @SerializedName("manage_id")
    private String manage_id;

    @DatabaseField
    @SerializedName("mtalk_id")
    private Integer mtalk_id;


    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    @DatabaseField
    @SerializedName("updated_at")
    private Date updated_at;

    /**
     * floor_manage_id is a String while room_manage_id, booth_manage_id and event_manage_id are
     * Integers, so code that handles the manage ids together has to convert types.
     */
    @DatabaseField
    @SerializedName("floor_manage_id")
    private String floor_manage_id;

    @DatabaseField
    @SerializedName("room_manage_id")
    private Integer room_manage_id;

    @DatabaseField
    @SerializedName("booth_manage_id")
    private Integer booth_manage_id;

    @DatabaseField
    @SerializedName("event_manage_id")
    private Integer event_manage_id;

    /**
     * These plain ids sit beside the manage ids above. Each is stored on its own, and nothing here
     * keeps a plain id and its manage id in step.
     */
    @DatabaseField
    @SerializedName("room_id")
    private Integer room_id;

    @DatabaseField
    @SerializedName("booth_id")
    private Integer booth_id;

    @DatabaseField
    @SerializedName("floor_id")
    private Integer floor_id;

    /**
     * x1, y1, x2 and y2 form two points as nullable Integers. The class does not check that all
     * four are present or in any order, so code reading them as bounds must handle null and either
     * order.
     */
    @DatabaseField
    @SerializedName("x1")
    private Integer x1;

    @DatabaseField
    @SerializedName("y1")
    private Integer y1;

    @DatabaseField
    @SerializedName("x2")
    private Integer x2;

    @DatabaseField
    @SerializedName("y2")
    private Integer y2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public String getManage_id() {
        return manage_id;
    }

    public void setManage_id(String manage_id) {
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

    public String getFloor_manage_id() {
        return floor_manage_id;
    }

    public void setFloor_manage_id(String floor_manage_id) {
        this.floor_manage_id = floor_manage_id;
    }

    public Integer getRoom_manage_id() {
        return room_manage_id;
    }

    public void setRoom_manage_id(Integer room_manage_id) {
        this.room_manage_id = room_manage_id;
    }

    public Integer getBooth_manage_id() {
        return booth_manage_id;
    }

    public void setBooth_manage_id(Integer booth_manage_id) {
        this.booth_manage_id = booth_manage_id;
    }

    public Integer getEvent_manage_id() {
        return event_manage_id;
    }

    public void setEvent_manage_id(Integer event_manage_id) {
        this.event_manage_id = event_manage_id;
    }

    public Integer getRoom_id() {
        return room_id;
    }

    public void setRoom_id(Integer room_id) {
        this.room_id = room_id;
    }

    public Integer getBooth_id() {
        return booth_id;
    }

    public void setBooth_id(Integer booth_id) {
        this.booth_id = booth_id;
    }

    public Integer getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(Integer floor_id) {
        this.floor_id = floor_id;
    }

    public Integer getX1() {
        return x1;
    }

    public void setX1(Integer x1) {
        this.x1 = x1;
    }

    public Integer getY1() {
        return y1;
    }

    public void setY1(Integer y1) {
        this.y1 = y1;
    }

    public Integer getX2() {
        return x2;
    }

    public void setX2(Integer x2) {
        this.x2 = x2;
    }

    public Integer getY2() {
        return y2;
    }

    public void setY2(Integer y2) {
        this.y2 = y2;
    }

    /**
     * Parses one JSON object with the shared Gson. Absent keys leave the Integers null and id at
     * 0, and a date in a format that Gson's default Date handling rejects makes the call throw.
     */
    public static ExhibitorMapping createExhibitorMapping(JsonObject json) {
        return gson.fromJson(json, ExhibitorMapping.class);
    }

}
