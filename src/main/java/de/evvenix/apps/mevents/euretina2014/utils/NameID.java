/*
 * Contract for types that expose a name string and a long identifier.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

public interface NameID {
    public String getName();
    public long getID();
}
