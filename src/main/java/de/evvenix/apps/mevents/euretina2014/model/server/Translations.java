/*
 * Maps one row of the translations table and its JSON form: Gson fills each field from the key in
 * its @SerializedName, and ORMLite stores it in the column of the same name, with id as the
 * primary key. Each row pairs a language string and a value string with the numeric
 * translationkey_id, app_id and event_id. Setters return this for chaining, except setId and
 * setEvent_id, which return void.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName="translations")
public class Translations extends BaseModel {

    @SerializedName("id")
    @DatabaseField(id = true)
    private int id;
    /**
     * Primitive int, so a missing or JSON null translationkey_id leaves 0, whereas app_id and
     * event_id are Integer and keep null in that case.
     */
    @SerializedName("translationkey_id")
    @DatabaseField
    private int translationkey_id;
    @SerializedName("app_id")
    @DatabaseField
    private Integer app_id;
    @SerializedName("language")
    @DatabaseField
    private String language;
    @SerializedName("value")
    @DatabaseField
    private String value;
    @SerializedName("created_at")
    @DatabaseField
    private Date created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date updated_at;
    @SerializedName("event_id")
    @DatabaseField
    private Integer event_id;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getTranslationkey_id() {
        return translationkey_id;
    }
    public Translations setTranslationkey_id(int translationkey_id) {
        this.translationkey_id = translationkey_id;
        return this;
    }
    public Integer getApp_id() {
        return app_id;
    }
    public Translations setApp_id(Integer app_id) {
        this.app_id = app_id;
        return this;
    }
    public String getLanguage() {
        return language;
    }
    public Translations setLanguage(String language) {
        this.language = language;
        return this;
    }
    public String getValue() {
        return value;
    }
    public Translations setValue(String value) {
        this.value = value;
        return this;
    }
    public Date getCreated_at() {
        return created_at;
    }
    public Translations setCreated_at(Date created_at) {
        this.created_at = created_at;
        return this;
    }
    public Date getUpdated_at() {
        return updated_at;
    }
    public Translations setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }
}
