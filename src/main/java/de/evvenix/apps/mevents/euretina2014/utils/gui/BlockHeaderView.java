/*
 * A black header label with bold, white, centred 12sp text and vertical margins, which stores the
 * column index it was built with so callers can read it back through getColumn.
 */
package de.evvenix.apps.mevents.euretina2014.utils.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlockHeaderView extends TextView
{

	private final int mColumn;

	public BlockHeaderView(Context context, String title, int column)
	{
		super(context);
		mColumn = column;
		
        setText(title);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP , 12);
        setGravity(Gravity.CENTER);
        
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 15 above and below, and are not scaled for screen density.
        llp.setMargins(0, 15, 0, 15);
        setLayoutParams(llp);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		
	}
	
	public int getColumn() {
		return mColumn;
	}
}
