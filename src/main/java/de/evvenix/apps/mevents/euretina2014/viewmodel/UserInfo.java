/*
 * Serializable holder for a user's id, names, url, two messaging flags and a nested
 * UserContentInfo body, with getter and setter pairs over the public fields. Two name builders
 * order the parts differently. getFullName yields "surname, firstname" and getFullName1 yields
 * "surname firstname", and each falls back to the part that is present.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.io.Serializable;

public class UserInfo implements Serializable{

    public int id;

    public UserContentInfo body;

    public String firstname;

    public String surname;

    public String url;

    public boolean accept_message;

    public boolean email_notification;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserContentInfo getBody() {
        return body;
    }

    public void setBody(UserContentInfo body) {
        this.body = body;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getFullName() {
        return fullName(surname, firstname);
    }

    public String getFullName1() {
        return fullName1(surname, firstname);
    }

    /**
     * The comma form is used only when surname is non-empty; otherwise firstname is returned as
     * is. For example, ("S","F") gives "S, F", ("","F") gives "F", and ("S",null) gives "S, null".
     */
    public static String fullName(String surname, String firstname) {
        String name = firstname;
        if ((surname != null) && (surname.length() > 0)) {
            name = surname + ", " + firstname;
        }
        return name;
    }

    /**
     * A space is added only when both parts are non-empty. For example, ("S","F") gives "S F",
     * (null,"F") gives "F", ("S","") gives "S", and (null,null) returns null.
     */
    public static String fullName1(String surname, String firstname) {
        String name = surname;
        if ((firstname != null) && (firstname.length() > 0)) {
            if ((name != null) && (name.length() > 0)) {
                name += " ";
            } else {
                name = "";
            }
            name += firstname;
        }
        return name;
    }
}
