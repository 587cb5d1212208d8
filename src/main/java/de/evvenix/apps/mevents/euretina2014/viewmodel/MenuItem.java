package de.evvenix.apps.mevents.euretina2014.viewmodel;

/**
 * One row of a menu or detail list. title names the kind of row, text is shown, icon is a
 * drawable name and action the name of a method to invoke.
 */
public class MenuItem {

    public String title;
    public String text;
    public String icon;
    public String action;
    public Object object;
    public int index;
    public boolean isBold;

    /**
     * Set by MenuItemGroup.addMenuItem.
     */
    MenuItemGroup menuItemGroup;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public MenuItemGroup getMenuItemGroup() {
        return menuItemGroup;
    }
}
