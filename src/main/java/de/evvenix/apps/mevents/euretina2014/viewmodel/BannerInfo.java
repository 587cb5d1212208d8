/*
 * Public-field holder grouping a screen name, resource id, product_event string and url.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

public class BannerInfo {

    public String screen;
    public int resourceId;
    public String product_event;
    public String url;
}
