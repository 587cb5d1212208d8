/*
 * Wraps a server Resource so it can be listed through NameID and filtered by text search. The id
 * and name come from the resource's id and title, and isSearchingMatch tests the title with
 * Utils.contains. getAbstract hands back the wrapped resource.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.utils.NameID;
import de.evvenix.apps.mevents.euretina2014.utils.Searchable;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

public class SearchableAbstract implements Searchable, NameID
{
	private Resource myAbstract;


	public SearchableAbstract(Resource myAbstract)
	{
		this.myAbstract = myAbstract;
    }
	
	@Override
	public long getID()
	{
		return myAbstract.getId();
	}

	@Override
	public String getName()
	{
		return myAbstract.getTitle();
	}

	@Override
	public boolean isSearchingMatch(String pattern)
	{
		return Utils.contains(getName(), pattern);
	}

	public Resource getAbstract()
	{
		return myAbstract;
	}
}
