/*
 * Contract for types that decide whether they match a search string.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

public interface Searchable {
	public boolean isSearchingMatch(String search);
}
