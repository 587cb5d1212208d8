package de.evvenix.apps.mevents.euretina2014.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the server's ISO-8601 dates (with offset) for Gson; a date that does not parse becomes null.
 */
public class DateTimeDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return DateTimeUtility.parseDBTimestamp(json.getAsString());
    }
}
