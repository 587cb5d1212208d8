/*
 * Declares one callback that builds an ArrayAdapter for a context over a given list of NameID
 * items.
 */
package de.evvenix.apps.mevents.euretina2014.utils.gui;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.evvenix.apps.mevents.euretina2014.utils.NameID;

import java.util.List;

public interface ArrayAdapterResolver<T extends NameID>
{
	public ArrayAdapter<T> resolve(Context context, List<T> objects);
}
