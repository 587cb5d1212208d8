package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.io.Serializable;

/**
 * The "body" of a user record in comments and messages: the name shown and the avatar URL.
 */
public class UserContentInfo implements Serializable {

    public String screen_name;

    public String profile_image_url;

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }
}
