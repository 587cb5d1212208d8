package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of MenuItems. equals/hashCode stay the identity ones: list adapters use hashCode()
 * as the header id.
 */
public class MenuItemGroup {

    public String title;
    public String text;
    public boolean hasHeader;
    public List<MenuItem> menuItems = new ArrayList<MenuItem>();

    public void addMenuItem(MenuItem menuItem) {
        menuItem.menuItemGroup = this;
        menuItems.add(menuItem);
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
