package de.evvenix.apps.mevents.euretina2014.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The server's answer to a login; one row at a time (the table is cleaned before each save).
 */
@DatabaseTable(tableName = "login")
public class Login {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("user_id")
    private int user_id;

    @DatabaseField
    @SerializedName("access_token")
    private String access_token;

    @DatabaseField
    @SerializedName("expires_at")
    private Date expires_at;

    public int getUser_id() {
        return user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public Date getExpires_at() {
        return expires_at;
    }
}
