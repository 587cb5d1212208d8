/*
 * Holds one conference session as both a Gson-mapped JSON object and an ORMLite row of the
 * contentsessions table. Each annotated field is read from the JSON key in its @SerializedName and
 * stored in the column of the same name, except hidden, which uses is_hidden for both. The five
 * fields below the annotated block carry no @DatabaseField, so ORMLite neither creates columns for
 * them nor fills them on query; callers attach the session type, room, chair persons, resources
 * and room name through their setters. Most setters return this so calls can be chained, but
 * setId, setContentsessiontype_manage_id, setEvaluation_link, setPortal_id and the setters of the
 * unannotated fields return void and end a chain.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName="contentsessions")
public class Session extends BaseModel {

    /**
     * Primary key column (id = true), so ORMLite looks up, updates and deletes rows by it; as a
     * primitive int it stays 0 when the JSON carries no id.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private int id;
    /**
     * Integer rather than int, so a missing or JSON null value stays null instead of becoming 0;
     * the same holds for every other Integer field here.
     */
    @SerializedName("contentgroup_id")
    @DatabaseField
    private Integer contentgroup_id;
    @SerializedName("event_id")
    @DatabaseField
    private Integer event_id;
    @SerializedName("room_id")
    @DatabaseField
    private Integer room_id;
    @SerializedName("title")
    @DatabaseField
    private String title;
    @SerializedName("starts_at")
    @DatabaseField
    private Date starts_at;
    @SerializedName("ends_at")
    @DatabaseField
    private Date ends_at;
    /**
     * The Java name differs from the wire name: Gson reads the is_hidden key, and columnName makes
     * the column is_hidden too, while code reaches it as hidden.
     */
    @SerializedName("is_hidden")
    @DatabaseField(columnName = "is_hidden")
    private Integer hidden;
    @SerializedName("mtalk_id")
    @DatabaseField
    private Integer mtalk_id;
    @SerializedName("created_at")
    @DatabaseField
    private Date created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date updated_at;
    @SerializedName("comment_count")
    @DatabaseField
    private Integer comment_count;
    @SerializedName("room_manage_id")
    @DatabaseField
    private Integer room_manage_id;
    @SerializedName("manage_id")
    @DatabaseField
    private Integer manage_id;
    @SerializedName("congress_id")
    @DatabaseField
    private Integer congress_id;
    @SerializedName("contentsessiontype_id")
    @DatabaseField
    private Integer contentsessiontype_id;
    @SerializedName("contentsessiontype_manage_id")
    @DatabaseField
    private Integer contentsessiontype_manage_id;
    @SerializedName("color")
    @DatabaseField
    private String color;
    @SerializedName("description")
    @DatabaseField
    private String description;

    @SerializedName("evaluation_link")
    @DatabaseField
    private String evaluation_link;
    @SerializedName("portal_id")
    @DatabaseField
    private Integer portal_id;



    private ContentSessionType contentSessionType;
    private Room room;
    private List<User> chairPersonList;
    private List<Resource> resourceList;

    private String roomName;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public Integer getContentgroup_id() {
        return contentgroup_id;
    }
    public Session setContentgroup_id(Integer contentgroup_id) {
        this.contentgroup_id = contentgroup_id;
        return this;
    }
    public Integer getEvent_id() {
        return event_id;
    }
    public Session setEvent_id(Integer event_id) {
        this.event_id = event_id;
        return this;
    }
    public Integer getRoom_id() {
        return room_id;
    }
    public Session setRoom_id(Integer room_id) {
        this.room_id = room_id;
        return this;
    }
    public String getTitle() {
        return title;
    }
    public Session setTitle(String title) {
        this.title = title;
        return this;
    }
    public Date getStarts_at() {
        return starts_at;
    }
    public Session setStarts_at(Date starts_at) {
        this.starts_at = starts_at;
        return this;
    }
    public Date getEnds_at() {
        return ends_at;
    }
    public Session setEnds_at(Date ends_at) {
        this.ends_at = ends_at;
        return this;
    }
    /**
     * Returns the raw is_hidden value, which is null when unset; unboxing it directly, as in
     * getHidden() == 1, throws NullPointerException in that case.
     */
    public Integer getHidden() {
        return hidden;
    }
    public Session setHidden(Integer hidden) {
        this.hidden = hidden;
        return this;
    }
    public Integer getMtalk_id() {
        return mtalk_id;
    }
    public Session setMtalk_id(Integer mtalk_id) {
        this.mtalk_id = mtalk_id;
        return this;
    }
    public Date getCreated_at() {
        return created_at;
    }
    public Session setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }
    public Date getUpdated_at() {
        return updated_at;
    }
    public Session setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }
    public Integer getComment_count() {
        return comment_count;
    }
    public Session setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
        return this;
    }
    public Integer getRoom_manage_id() {
        return room_manage_id;
    }
    public Session setRoom_manage_id(Integer room_manage_id) {
        this.room_manage_id = room_manage_id;
        return this;
    }
    public Integer getManage_id() {
        return manage_id;
    }
    public Session setManage_id(Integer manage_id) {
        this.manage_id = manage_id;
        return this;
    }
    public Integer getCongress_id() {
        return congress_id;
    }
    public Session setCongress_id(Integer congress_id) {
        this.congress_id = congress_id;
        return this;
    }
    public Integer getContentsessiontype_id() {
        return contentsessiontype_id;
    }
    public Session setContentsessiontype_id(Integer contentsessiontype_id) {
        this.contentsessiontype_id = contentsessiontype_id;
        return this;
    }
    public Integer getContentsessiontype_manage_id() {
        return contentsessiontype_manage_id;
    }
    /**
     * Returns void, unlike the neighbouring Integer setters, so it cannot sit inside a setter
     * chain.
     */
    public void setContentsessiontype_manage_id(Integer contentsessiontype_manage_id) {
        this.contentsessiontype_manage_id = contentsessiontype_manage_id;
    }
    public String getColor() {
        return color;
    }
    public Session setColor(String color) {
        this.color = color;
        return this;
    }
    public String getDescription() {
        return description;
    }
    public Session setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Holds whatever was last passed to setContentSessionType; this class never loads it from
     * contentsessiontype_id.
     */
    public ContentSessionType getContentSessionType() {
        return contentSessionType;
    }
    public void setContentSessionType(ContentSessionType contentSessionType) {
        this.contentSessionType = contentSessionType;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this session, and it is
     * null until a list is set.
     */
    public List<User> getChairPersonList() {
        return chairPersonList;
    }

    public void setChairPersonList(List<User> chairPersonList) {
        this.chairPersonList = chairPersonList;
    }

    public List<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Resource> resourceList) {
        this.resourceList = resourceList;
    }

    public String getEvaluation_link() {
        return evaluation_link;
    }

    public void setEvaluation_link(String evaluation_link) {
        this.evaluation_link = evaluation_link;
    }

    public Integer getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(Integer portal_id) {
        this.portal_id = portal_id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
