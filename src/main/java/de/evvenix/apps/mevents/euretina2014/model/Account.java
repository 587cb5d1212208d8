/*
 * Holds one user account, both as an ORMLite row in the account table and as the target of Gson
 * when the server's user JSON is parsed. The SerializedName on each field names its JSON key. Most
 * fields have getters and setters for local edits. id and profile_image_url can be set only by
 * Gson or a database load, and getFullName1 builds the display name from surname and firstname.
 */
package de.evvenix.apps.mevents.euretina2014.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.viewmodel.UserInfo;

/**
 * The logged-in user, filled from the server's user JSON. The id is the server user id.
 */
@DatabaseTable(tableName = "account")
public class Account {

    /**
     * The primary key is taken as given from the server, not generated by the database, so the
     * same user always maps to the same row.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("email")
    private String email;

    /**
     * Kept only locally; the server does not send it.
     */
    @DatabaseField
    private String password;

    @DatabaseField
    @SerializedName("firstname")
    private String firstname;

    @DatabaseField
    @SerializedName("surname")
    private String surname;

    @DatabaseField
    @SerializedName("academic_title")
    private String academic_title;

    /**
     * Free text as received; nothing here limits its values.
     */
    @DatabaseField
    @SerializedName("gender")
    private String gender;

    @DatabaseField
    @SerializedName("street")
    private String street;

    @DatabaseField
    @SerializedName("zip")
    private String zip;

    @DatabaseField
    @SerializedName("city")
    private String city;

    @DatabaseField
    @SerializedName("country")
    private String country;

    /**
     * Has no setter, so it changes only through Gson or a database load.
     */
    @DatabaseField
    @SerializedName("profile_image_url")
    private String profile_image_url;

    /**
     * Booleans stay false when the JSON lacks their key, because Gson leaves missing fields at
     * their default.
     */
    @DatabaseField
    @SerializedName("accept_message")
    private boolean accept_message;

    @DatabaseField
    @SerializedName("email_notification")
    private boolean email_notification;

    /**
     * Has no setter, so the id comes only from Gson or the database.
     */
    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAcademic_title() {
        return academic_title;
    }

    public void setAcademic_title(String academic_title) {
        this.academic_title = academic_title;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public boolean isAccept_message() {
        return accept_message;
    }

    public void setAccept_message(boolean accept_message) {
        this.accept_message = accept_message;
    }

    public boolean isEmail_notification() {
        return email_notification;
    }

    public void setEmail_notification(boolean email_notification) {
        this.email_notification = email_notification;
    }

    /**
     * "Surname Firstname", as UserInfo.getFullName1.
     */
    public String getFullName1() {
        return UserInfo.fullName1(surname, firstname);
    }
}
