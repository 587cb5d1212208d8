package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.util.Date;

/**
 * One message of the organiser (push-service message); created_at may be null.
 */
public class NewsfeedInfo {

    public int id;

    public String message;

    public Date created_at;

    public int getId() {
        return id;
    }
}
