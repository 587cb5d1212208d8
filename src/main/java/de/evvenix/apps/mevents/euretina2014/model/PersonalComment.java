/*
 * Keeps a user's comment on some source item as an ORMLite row in personal_comments, and Gson
 * annotations map the same fields to JSON keys. Unlike the server models it does not extend
 * BaseModel, and its id comes from the database rather than from input. Most setters return this,
 * so a comment can be built in one chained expression.
 */
package de.evvenix.apps.mevents.euretina2014.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "personal_comments")
public class PersonalComment {

    /**
     * ORMLite assigns this on create, so a new comment is inserted without setting it and then
     * carries the database value.
     */
    @DatabaseField(generatedId = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("user_id")
    private int user_id;

    @DatabaseField
    @SerializedName("source_id")
    private int source_id;

    @DatabaseField
    @SerializedName("source_type")
    private String source_type;

    @DatabaseField
    @SerializedName("content_json")
    private String content_json;

    @DatabaseField
    @SerializedName("content")
    private String content;

    @DatabaseField
    @SerializedName("created_at")
    private Date created_at;

    @DatabaseField
    @SerializedName("comment_id")
    private int comment_id;

    /**
     * Not a column, so ORMLite neither writes nor reads it and it is null on every loaded row
     * until a caller sets it; it can hold an object of any type.
     */
    public Object source;

    public int getId() {
        return id;
    }

    public PersonalComment setId(int id) {
        this.id = id;
        return this;
    }

    public int getUser_id() {
        return user_id;
    }

    public PersonalComment setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public int getSource_id() {
        return source_id;
    }

    public PersonalComment setSource_id(int source_id) {
        this.source_id = source_id;
        return this;
    }

    public String getSource_type() {
        return source_type;
    }

    public PersonalComment setSource_type(String source_type) {
        this.source_type = source_type;
        return this;
    }

    public String getContent_json() {
        return content_json;
    }

    public PersonalComment setContent_json(String content_json) {
        this.content_json = content_json;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PersonalComment setContent(String content) {
        this.content = content;
        return this;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public PersonalComment setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }

    public Object getSource() {
        return source;
    }

    /**
     * setSource and setComment_id return void, unlike the other setters, so they end a chain
     * instead of continuing it.
     */
    public void setSource(Object source) {
        this.source = source;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }
}
