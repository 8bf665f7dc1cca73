/*
 * Tree node that differs from GuiNode only by showing the clock icon.
 */
package com.lantevia.mgmt;

public class ClockNode extends GuiNode
{
	public ClockNode()
	{
		super();
		setIcon(Chrome.getIcon("clock"));
	}
}
