/*
 * Adapts a server Session for NameID listing and text search, exposing its id, title, start time,
 * colour and calendar day. A search matches when the pattern occurs in the title or the
 * description. It also matches on the abstract resource's title, but only when abstractResource is
 * non-null.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.NameID;
import de.evvenix.apps.mevents.euretina2014.utils.Searchable;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.util.Date;

public class SearchableSession implements Searchable, NameID
{
	private Session session;
	private Resource abstractResource;


	public SearchableSession(Session session)
	{
		this.session = session;
    }
	
	@Override
	public long getID()
	{
		return session.getId();
	}

	@Override
	public String getName()
	{
		return session.getTitle();
	}

    public Date getDay()
    {
        // Round-trips the start time through DateTimeUtility.formatDate and parseDate, so the
        // returned Date keeps only the fields that format preserves.
        return DateTimeUtility.parseDate(DateTimeUtility.formatDate(session.getStarts_at()));
    }

    public Date getFromDate()
    {
        return session.getStarts_at();
    }

    public String getColor()
    {
        return session.getColor();
    }

	@Override
	public boolean isSearchingMatch(String pattern)
	{
		// The abstract title is checked only when abstractResource is non-null, which short-circuits
		// before any call on it.
		return Utils.contains(getName(), pattern) || Utils.contains(session.getDescription(), pattern) || (abstractResource != null && Utils.contains(abstractResource.getTitle(), pattern));
	}

    public Session getSession() {
        return session;
    }

    /**
     * After replacement, getID, getName, the dates, the colour and search all read the new
     * session.
     */
    public void setSession(Session session) {
        this.session = session;
    }
}
