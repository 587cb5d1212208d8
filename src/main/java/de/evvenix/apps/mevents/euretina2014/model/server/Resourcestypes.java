/*
 * Holds one resource type as sent by the server and as stored in the local resourcetypes table.
 * Gson reads the JSON keys named in @SerializedName, and ORMLite persists the same fields as
 * columns. Every field is a primitive int, a String or a Date, so missing numeric values become 0
 * rather than null. Every setter except setId returns this, which lets a caller chain several
 * assignments in one expression.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

import java.util.Date;

@DatabaseTable(tableName = "resourcetypes")
public class Resourcestypes extends BaseModel {

    /**
     * Primary key taken from the server (id = true) rather than generated, so a type keeps the id
     * the server gave it.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private int    id;
    /**
     * The JSON key is is_hidden but the field is hidden, so the ORMLite column is named hidden
     * too; code that queries the table by column name must use the field name. The same split
     * applies to prefixPath and integrationImage below.
     */
    @SerializedName("is_hidden")
    @DatabaseField
    private int    hidden;
    @SerializedName("player_url")
    @DatabaseField
    private String player_url;
    /**
     * Holds the server's mtalk_ids value as one String; it is not split into a list anywhere in
     * this class.
     */
    @SerializedName("mtalk_ids")
    @DatabaseField
    private String mtalk_ids;
    @SerializedName("prefix_path_with_app_identifier")
    @DatabaseField
    private String prefixPath;
    @SerializedName("integration")
    @DatabaseField
    private String integration;
    /**
     * Kept as an int like hidden and is_encrypted, so 0 is both a real value and what it holds
     * when the JSON omits the key.
     */
    @SerializedName("integration_includes_speaker_image")
    @DatabaseField
    private int    integrationImage;
    @SerializedName("is_encrypted")
    @DatabaseField
    private int    is_encrypted;
    @SerializedName("thumb_path")
    @DatabaseField
    private String thumb_path;
    @SerializedName("large_thumb_path")
    @DatabaseField
    private String large_thumb_path;
    @SerializedName("animated_thumb_path")
    @DatabaseField
    private String animated_thumb_path;
    @SerializedName("created_at")
    @DatabaseField
    private Date   created_at;
    @SerializedName("updated_at")
    @DatabaseField
    private Date   updated_at;
    @SerializedName("speaker_media_type")
    @DatabaseField
    private String speaker_media_type;
    /**
     * The four datasource ids are plain ints with no link to another table here; a missing value
     * becomes 0, which cannot be told apart from an id of 0.
     */
    @SerializedName("default_streaming_datasource_id")
    @DatabaseField
    private int    default_streaming_datasource_id;
    @SerializedName("default_progressive_datasource_id")
    @DatabaseField
    private int    default_progressive_datasource_id;
    @SerializedName("onsite_streaming_datasource_id")
    @DatabaseField
    private int    onsite_streaming_datasource_id;
    @SerializedName("onsite_progressive_datasource_id")
    @DatabaseField
    private int    onsite_progressive_datasource_id;
    @SerializedName("download_url")
    @DatabaseField
    private String download_url;
    @SerializedName("translationkey_id")
    @DatabaseField
    private int    translationkey_id;
    /**
     * priority is only stored; nothing in this class sorts or compares by it.
     */
    @SerializedName("priority")
    @DatabaseField
    private int    priority;
    /**
     * An int kept apart from the String integration field above; the two are set independently and
     * nothing here keeps them in step.
     */
    @SerializedName("raw_integration")
    @DatabaseField
    private int    raw_integration;


    public int getId() {
        return id;
    }

    /**
     * setId alone returns void, so it cannot sit inside a chain of the other setters.
     */
    public void setId(final int id) {
        this.id = id;
    }

    public int getHidden() {
        return hidden;
    }

    /**
     * Returns this so that calls can be chained; for example, type.setHidden(1).setPriority(2)
     * sets both fields on the same object.
     */
    public Resourcestypes setHidden(final int hidden) {
        this.hidden = hidden;
        return this;
    }

    public String getPlayer_url() {
        return player_url;
    }

    public Resourcestypes setPlayer_url(final String player_url) {
        this.player_url = player_url;
        return this;
    }

    public String getMtalk_ids() {
        return mtalk_ids;
    }

    public Resourcestypes setMtalk_ids(final String mtalk_ids) {
        this.mtalk_ids = mtalk_ids;
        return this;
    }

    public String getPrefixPath() {
        return prefixPath;
    }

    public Resourcestypes setPrefixPath(final String prefixPath) {
        this.prefixPath = prefixPath;
        return this;
    }

    public String getIntegration() {
        return integration;
    }

    public Resourcestypes setIntegration(final String integration) {
        this.integration = integration;
        return this;
    }

    public int getIntegrationImage() {
        return integrationImage;
    }

    public Resourcestypes setIntegrationImage(final int integrationImage) {
        this.integrationImage = integrationImage;
        return this;
    }

    public int getIs_encrypted() {
        return is_encrypted;
    }

    public Resourcestypes setIs_encrypted(final int is_encrypted) {
        this.is_encrypted = is_encrypted;
        return this;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public Resourcestypes setThumb_path(final String thumb_path) {
        this.thumb_path = thumb_path;
        return this;
    }

    public String getLarge_thumb_path() {
        return large_thumb_path;
    }

    public Resourcestypes setLarge_thumb_path(final String large_thumb_path) {
        this.large_thumb_path = large_thumb_path;
        return this;
    }

    public String getAnimated_thumb_path() {
        return animated_thumb_path;
    }

    public Resourcestypes setAnimated_thumb_path(final String animated_thumb_path) {
        this.animated_thumb_path = animated_thumb_path;
        return this;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Resourcestypes setCreated_at(final Date created_at) {
        this.created_at = created_at;
        return this;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Resourcestypes setUpdated_at(final Date updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public String getSpeaker_media_type() {
        return speaker_media_type;
    }

    public Resourcestypes setSpeaker_media_type(final String speaker_media_type) {
        this.speaker_media_type = speaker_media_type;
        return this;
    }

    public int getDefault_streaming_datasource_id() {
        return default_streaming_datasource_id;
    }

    public Resourcestypes setDefault_streaming_datasource_id(final int default_streaming_datasource_id) {
        this.default_streaming_datasource_id = default_streaming_datasource_id;
        return this;
    }

    public int getDefault_progressive_datasource_id() {
        return default_progressive_datasource_id;
    }

    public Resourcestypes setDefault_progressive_datasource_id(final int default_progressive_datasource_id) {
        this.default_progressive_datasource_id = default_progressive_datasource_id;
        return this;
    }

    public int getOnsite_streaming_datasource_id() {
        return onsite_streaming_datasource_id;
    }

    public Resourcestypes setOnsite_streaming_datasource_id(final int onsite_streaming_datasource_id) {
        this.onsite_streaming_datasource_id = onsite_streaming_datasource_id;
        return this;
    }

    public int getOnsite_progressive_datasource_id() {
        return onsite_progressive_datasource_id;
    }

    public Resourcestypes setOnsite_progressive_datasource_id(final int onsite_progressive_datasource_id) {
        this.onsite_progressive_datasource_id = onsite_progressive_datasource_id;
        return this;
    }

    public String getDownload_url() {
        return download_url;
    }

    public Resourcestypes setDownload_url(final String download_url) {
        this.download_url = download_url;
        return this;
    }

    public int getTranslationkey_id() {
        return translationkey_id;
    }

    public Resourcestypes setTranslationkey_id(final int translationkey_id) {
        this.translationkey_id = translationkey_id;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public Resourcestypes setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    public int getRaw_integration() {
        return raw_integration;
    }

    public Resourcestypes setRaw_integration(final int raw_integration) {
        this.raw_integration = raw_integration;
        return this;
    }


}
