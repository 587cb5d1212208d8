/*
 * Holds an exhibitor's contact details as a row in "contacts" and as Gson's target for the
 * server's JSON. createContact maps the JSON with the gson that BaseModel provides, using the
 * SerializedName keys; keys that are missing leave their fields null. The getters only read
 * fields.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;

@DatabaseTable(tableName = "contacts")
public class Contact extends BaseModel {

    /**
     * The server's id is the primary key and is not generated, so a server contact maps to exactly
     * one row.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    /**
     * The column and the JSON key are both "contact_name", so the camel-case field name appears in
     * neither.
     */
    @DatabaseField(columnName = "contact_name")
    @SerializedName("contact_name")
    private String contactName;

    @DatabaseField
    @SerializedName("address")
    private String address;

    @DatabaseField
    @SerializedName("phone1")
    private String phone1;

    @DatabaseField
    @SerializedName("mobile")
    private String mobile;

    @DatabaseField
    @SerializedName("fax")
    private String fax;

    @DatabaseField
    @SerializedName("email")
    private String email;

    @DatabaseField
    @SerializedName("www")
    private String www;

    public String getContactName() {
        return contactName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWww() {
        return www;
    }

    /**
     * Gson fills the fields by their SerializedName keys; any key the JSON lacks leaves that field
     * null, or 0 for id.
     */
    public static Contact createContact(JsonObject json) {
        return gson.fromJson(json, Contact.class);
    }
}
