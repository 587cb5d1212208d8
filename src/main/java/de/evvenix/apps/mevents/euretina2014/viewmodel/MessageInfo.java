package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.io.Serializable;

/**
 * One user message as the server sends it; body is the text, opened the recipient's read state.
 */
public class MessageInfo implements Serializable {

    public int id;

    public String title;

    public String body;

    public boolean opened;

    public UserInfo from;

    public UserInfo to;

    public int getId() {
        return id;
    }
}
