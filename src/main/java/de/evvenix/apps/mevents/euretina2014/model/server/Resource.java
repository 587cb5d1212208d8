/*
 * Represents one resource row, read from server JSON by Gson through the @SerializedName keys and
 * stored in the local resources table by ORMLite through @DatabaseField. Most persisted fields are
 * boxed Integers, so a missing JSON value or a NULL column stays null instead of turning into 0;
 * the few primitive int fields fall back to 0. The main author's name and the author list carry no
 * database annotation and are filled separately through their setters. The accessors only read and
 * write fields, so keeping related fields consistent, such as a flag and its timestamp, is up to
 * the caller.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "resources")
public class Resource extends BaseModel {

    /**
     * Primary key taken from the server (id = true), not generated by ORMLite, so saving a
     * Resource whose id already exists addresses that same row.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private int        id;
    /**
     * A primitive int, so unlike the Integer references below it can never be null; an absent
     * value reads back as 0, which looks the same as a real group 0.
     */
    @SerializedName("resourcegroup_id")
    @DatabaseField
    private int        resourcegroup_id;
    /**
     * Stored as a String, unlike the Integer reference fields around it, so any lookup by a
     * numeric type id has to convert it first.
     */
    @SerializedName("resourcetype_id")
    @DatabaseField
    private String     resourcetype_id;
    @SerializedName("contentsession_id")
    @DatabaseField
    private Integer    contentsession_id;
    @SerializedName("portal_id")
    @DatabaseField
    private Integer    portal_id;
    @SerializedName("abstract_id")
    @DatabaseField
    private Integer    abstract_id;
    /**
     * This and the other is_ fields are Integer flags rather than booleans; callers read them by
     * value, and null means the JSON carried no value or the column is NULL.
     */
    @SerializedName("is_handled")
    @DatabaseField
    private Integer    is_handled;
    @SerializedName("contenttype_manage_id")
    @DatabaseField
    private Integer    contenttype_manage_id;
    @SerializedName("contentsession_manage_id")
    @DatabaseField
    private Integer    contentsession_manage_id;
    @SerializedName("title")
    @DatabaseField
    private String     title;
    @SerializedName("description")
    @DatabaseField
    private String     description;
    @SerializedName("color")
    @DatabaseField
    private String     color;
    /**
     * starts_at and ends_at are set independently; nothing in this class checks that the start
     * comes before the end.
     */
    @SerializedName("starts_at")
    @DatabaseField
    private Date       starts_at;
    @SerializedName("ends_at")
    @DatabaseField
    private Date       ends_at;
    @SerializedName("pos_in_session")
    @DatabaseField
    private Integer    pos_in_session;
    @SerializedName("length")
    @DatabaseField
    private Date       length;
    @SerializedName("path")
    @DatabaseField
    private String     path;
    @SerializedName("jpg_path")
    @DatabaseField
    private String     jpg_path;
    /**
     * Integer here, while Floor keeps its mtalk_id and manage_id as Strings, so values from the
     * two classes need converting before they are compared.
     */
    @SerializedName("mtalk_id")
    @DatabaseField
    private Integer    mtalk_id;
    @SerializedName("manage_id")
    @DatabaseField
    private Integer    manage_id;
    @SerializedName("is_uploaded")
    @DatabaseField
    private Integer    is_uploaded;
    @SerializedName("is_intact")
    @DatabaseField
    private Integer    is_intact;
    @SerializedName("is_approved")
    @DatabaseField
    private Integer    is_approved;
    @SerializedName("mtalk_file_count")
    @DatabaseField
    private Integer    mtalk_file_count;
    @SerializedName("comment")
    @DatabaseField
    private String     comment;
    @SerializedName("ref")
    @DatabaseField
    private String     ref;
    @SerializedName("resource_type")
    @DatabaseField
    private String     resource_type;
    @SerializedName("created_at")
    @DatabaseField
    private Date       created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date       updated_at;
    @SerializedName("event_id")
    @DatabaseField
    private Integer    event_id;
    @SerializedName("not_available_reason")
    @DatabaseField
    private String     not_available_reason;
    /**
     * A primitive int that reads 0 when absent; it is a stored number and is not recomputed from
     * any list of comments here.
     */
    @SerializedName("comment_count")
    @DatabaseField
    private int        comment_count;
    @SerializedName("uploaded_at")
    @DatabaseField
    private Date       uploaded_at;
    @SerializedName("approved_at")
    @DatabaseField
    private Date       approved_at;
    @SerializedName("handled_at")
    @DatabaseField
    private Date       handled_at;
    @SerializedName("slug")
    @DatabaseField
    private String     slug;
    /**
     * The JSON key is main_author but the field is main_author_id, and since ORMLite names a
     * column after its field unless told otherwise, the column is main_author_id as well.
     */
    @SerializedName("main_author")
    @DatabaseField
    private Integer    main_author_id;


    private String     mainAuthorName;
    private List<User> authors;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResourcetype_id() {
        return resourcetype_id;
    }

    public void setResourcetype_id(String resourcetype_id) {
        this.resourcetype_id = resourcetype_id;
    }

    public Integer getContentsession_id() {
        return contentsession_id;
    }

    public void setContentsession_id(Integer contentsession_id) {
        this.contentsession_id = contentsession_id;
    }

    public Integer getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(Integer abstract_id) {
        this.abstract_id = abstract_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStarts_at() {
        return starts_at;
    }

    public void setStarts_at(Date starts_at) {
        this.starts_at = starts_at;
    }

    public Date getEnds_at() {
        return ends_at;
    }

    public void setEnds_at(Date ends_at) {
        this.ends_at = ends_at;
    }

    public Integer getPos_in_session() {
        return pos_in_session;
    }

    public void setPos_in_session(Integer pos_in_session) {
        this.pos_in_session = pos_in_session;
    }

    public Date getLength() {
        return length;
    }

    public void setLength(Date length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getMtalk_id() {
        return mtalk_id;
    }

    public void setMtalk_id(Integer mtalk_id) {
        this.mtalk_id = mtalk_id;
    }

    public Integer getManage_id() {
        return manage_id;
    }

    public void setManage_id(Integer manage_id) {
        this.manage_id = manage_id;
    }

    public Integer getIs_uploaded() {
        return is_uploaded;
    }

    public void setIs_uploaded(Integer is_uploaded) {
        this.is_uploaded = is_uploaded;
    }

    public Integer getIs_intact() {
        return is_intact;
    }

    public void setIs_intact(Integer is_intact) {
        this.is_intact = is_intact;
    }

    public Integer getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(Integer is_approved) {
        this.is_approved = is_approved;
    }

    public Integer getMtalk_file_count() {
        return mtalk_file_count;
    }

    public void setMtalk_file_count(Integer mtalk_file_count) {
        this.mtalk_file_count = mtalk_file_count;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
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

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public String getNot_available_reason() {
        return not_available_reason;
    }

    public void setNot_available_reason(String not_available_reason) {
        this.not_available_reason = not_available_reason;
    }

    public int getResourcegroup_id() {
        return resourcegroup_id;
    }

    public void setResourcegroup_id(int resourcegroup_id) {
        this.resourcegroup_id = resourcegroup_id;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public Date getUploaded_at() {
        return uploaded_at;
    }

    public void setUploaded_at(Date uploaded_at) {
        this.uploaded_at = uploaded_at;
    }

    public Date getHandled_at() {
        return handled_at;
    }

    public void setHandled_at(Date handled_at) {
        this.handled_at = handled_at;
    }

    public Date getApproved_at() {
        return approved_at;
    }

    public void setApproved_at(Date approved_at) {
        this.approved_at = approved_at;
    }

    public Integer getMain_author_id() {
        return main_author_id;
    }

    public void setMain_author_id(Integer main_author_id) {
        this.main_author_id = main_author_id;
    }

    public String getJpg_path() {
        return jpg_path;
    }

    public void setJpg_path(String jpg_path) {
        this.jpg_path = jpg_path;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Integer getContentsession_manage_id() {
        return contentsession_manage_id;
    }

    public void setContentsession_manage_id(Integer contentsession_manage_id) {
        this.contentsession_manage_id = contentsession_manage_id;
    }

    public Integer getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(Integer portal_id) {
        this.portal_id = portal_id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainAuthorName() {
        return mainAuthorName;
    }

    public void setMainAuthorName(String mainAuthorName) {
        this.mainAuthorName = mainAuthorName;
    }

    public Integer getIs_handled() {
        return is_handled;
    }

    public void setIs_handled(Integer is_handled) {
        this.is_handled = is_handled;
    }

    public Integer getContenttype_manage_id() {
        return contenttype_manage_id;
    }

    public void setContenttype_manage_id(Integer contenttype_manage_id) {
        this.contenttype_manage_id = contenttype_manage_id;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to the returned list
     * change this Resource too.
     */
    public List<User> getAuthors() {
        return authors;
    }

    /**
     * Keeps the passed list by reference without copying it, so later changes the caller makes to
     * that list show up here.
     */
    public void setAuthors(List<User> authors) {
        this.authors = authors;
    }
}
