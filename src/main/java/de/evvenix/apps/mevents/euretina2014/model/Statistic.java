package de.evvenix.apps.mevents.euretina2014.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A statistic call kept until it can be sent; the id is generated so that every call is a row.
 */
@DatabaseTable(tableName = "statistic")
public class Statistic {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
