/*
 * Holds one Gson instance that the model subclasses share for parsing JSON.
 */
package de.evvenix.apps.mevents.euretina2014.model;

import com.google.gson.Gson;

public class BaseModel
{

    public static Gson gson = new Gson();

}
