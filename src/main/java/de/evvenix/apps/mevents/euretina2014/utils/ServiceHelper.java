/*
 * A token counts as valid only when the login is non-null, the token is non-empty and its expiry
 * is not before now.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

import de.evvenix.apps.mevents.euretina2014.model.Login;

import java.util.Date;

import roboguice.util.Strings;

public abstract class ServiceHelper {
    
    public static final boolean isAccessTokenValid(Login login) {
        return login != null
        && !Strings.isEmpty(login.getAccess_token())
        && login.getExpires_at() != null
        && !login.getExpires_at().before(new Date());
    }

}
