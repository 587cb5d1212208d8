/*
 * Stores a user profile in "users" under the server's id and is Gson's target for the server's
 * user JSON. The persisted fields are name parts, an academic title, an image URL and an address.
 * presentationList is filled after loading and is not stored. Both name methods hand surname and
 * firstname to UserInfo, so a User and a UserInfo with the same names give the same text.
 */
package de.evvenix.apps.mevents.euretina2014.model.server;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evvenix.apps.mevents.euretina2014.model.BaseModel;
import de.evvenix.apps.mevents.euretina2014.viewmodel.UserInfo;

import java.util.List;

@DatabaseTable(tableName = "users")
public class User extends BaseModel {

    /**
     * Primary key taken from the server, not generated; saving the same server user again
     * addresses the same row.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("firstname")
    private String firstname;

    @DatabaseField
    @SerializedName("surname")
    private String surname;

    /**
     * Kept apart from the name fields; neither getFullName nor getFullName1 includes it.
     */
    @DatabaseField
    @SerializedName("academic_title")
    private String academic_title;

    @DatabaseField
    @SerializedName("profile_image_url")
    private String profile_image_url;

    @DatabaseField
    @SerializedName("address")
    private String address;

    /**
     * Not persisted; set after loading.
     */
    private List<Resource> presentationList;

    public int getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getAcademic_title() {
        return academic_title;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getAddress() {
        return address;
    }

    public List<Resource> getPresentationList() {
        return presentationList;
    }

    public void setPresentationList(List<Resource> presentationList) {
        this.presentationList = presentationList;
    }

    /**
     * "Surname, Firstname", as UserInfo.getFullName.
     */
    public String getFullName() {
        // The null and empty handling of either name part is whatever UserInfo.fullName does; this
        // class adds no checks.
        return UserInfo.fullName(surname, firstname);
    }

    /**
     * "Surname Firstname", as UserInfo.getFullName1.
     */
    public String getFullName1() {
        return UserInfo.fullName1(surname, firstname);
    }
}
