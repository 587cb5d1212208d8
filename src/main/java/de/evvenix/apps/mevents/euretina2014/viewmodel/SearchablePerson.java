/*
 * Adapts a server User for NameID listing and text search. getName, which search also uses, comes
 * from getFullName1, while getNameForPresentation comes from getFullName. Both are trimmed, and
 * both become an empty string when Utils.isNullOrEmpty reports the raw value. The wrapped user can
 * be replaced with setPerson, after which every accessor reads the new one.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.utils.NameID;
import de.evvenix.apps.mevents.euretina2014.utils.Searchable;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

public class SearchablePerson implements Searchable, NameID
{
	private User person;

	public SearchablePerson(User person)
	{
		this.person = person;

	}

	@Override
	public long getID()
	{
		return person.getId();
	}

	@Override
	public String getName()
	{
		String name = person.getFullName1();
		if (!Utils.isNullOrEmpty(name)) {
			name = name.trim();
		} else {
			name = "";
		}
		return name;
	}

	public String getNameForPresentation() {
		String name = person.getFullName();
		if (!Utils.isNullOrEmpty(name)) {
			name = name.trim();
		} else {
			name = "";
		}
		return name;
	}

	@Override
	public boolean isSearchingMatch(String pattern)
	{
		return Utils.contains(getName(), pattern);
	}

	public String getSpeakerFirstname() {
		return person.getFirstname();
	}

	public String getSpeakerSurname() {
		return person.getSurname();
	}

	/**
	 * Returns the same id as getID, but as an int rather than a long.
	 */
	public int getUserId() {
		return person.getId();
	}

	public User getPerson() {
		return person;
	}

	public void setPerson(User person) {
		this.person = person;
	}
}
