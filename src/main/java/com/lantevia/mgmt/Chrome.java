/*
 * Loads images and other resources from the "chrome" folder next to this class, caching icons by
 * id so repeat lookups reuse the loaded icon.
 */
package com.lantevia.mgmt;

import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Chrome
{
	private static HashMap iconCache = new HashMap();

	public static Icon getIcon(String iconID)
	{
		Icon icon = (Icon) iconCache.get(iconID);
		if (icon == null)
		{
			icon = loadIcon(iconID);
			iconCache.put(iconID, icon);
		}
		return icon;
	}

	public static URL urlOf(String path)
	{
		return Chrome.class.getResource("chrome/" + path);
	}

	private static ImageIcon loadIcon(String iconID)
	{
		try
		{
			// An icon id such as "clock" maps to chrome/images/clock.gif.
			return new ImageIcon(urlOf("images/" + iconID + ".gif"));
		}
		catch (Exception e)
		{
			System.err.println("Cannot load icon: " + iconID + ".gif at " + e.getStackTrace()[3]);
			return null;
		}

	}
}
