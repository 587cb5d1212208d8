/*
 * Adapts a server Resource, treated as a presentation, for NameID listing and text search. The id
 * and name come from the resource's id and title, and isSearchingMatch tests the title with
 * Utils.contains. The class also exposes the resource's start and end times. setPresentation swaps
 * the wrapped resource, after which every accessor reads the new one.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.utils.NameID;
import de.evvenix.apps.mevents.euretina2014.utils.Searchable;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.util.Date;

public class SearchablePresentation implements Searchable, NameID
{
	private Resource presentation;


	public SearchablePresentation(Resource presentation)
	{
        this.presentation = presentation;
    }
	
	@Override
	public long getID()
	{
		return presentation.getId();
	}

	@Override
	public String getName()
	{
		return presentation.getTitle();
	}

	@Override
	public boolean isSearchingMatch(String pattern)
	{
		return Utils.contains(getName(), pattern);
	}

    public Date getFromDate() {
        return presentation.getStarts_at();
    }

    public Date getToDate() {
        return presentation.getEnds_at();
    }

    public Resource getPresentation() {
        return presentation;
    }

    public void setPresentation(Resource presentation) {
        this.presentation = presentation;
    }
}
