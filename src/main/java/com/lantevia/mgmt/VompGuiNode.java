/*
 * Tree node that wraps a VompNode. The constructor picks the icon from the wrapped node's VOMP
 * type. The node's name and leaf status are read from the wrapped node.
 */
package com.lantevia.mgmt;

import com.lantevia.vomp.VompNode;
import com.lantevia.vomp.types.ContainerNode;
import com.lantevia.vomp.types.IPAddress;
import com.lantevia.vomp.types.Link;
import com.lantevia.vomp.types.Numeric;
import com.lantevia.vomp.types.VompString;

public class VompGuiNode extends GuiNode
{
	
	public VompGuiNode()
	{
		this (null);
	}
	
	public VompGuiNode (Object userObject)
	{
		super (userObject);

		if (userObject instanceof VompNode)
		{
			VompNode vNode = (VompNode) userObject;
			// The first matching type decides the icon. Other types, and user objects that are not
			// VompNode, get no icon here.
			if (vNode instanceof ContainerNode)
				setIcon (Chrome.getIcon ("node"));
			else
			if (vNode instanceof VompString)
				setIcon (Chrome.getIcon ("string"));
			else
			if (vNode instanceof Numeric)
				setIcon (Chrome.getIcon ("numeric"));
			else
			if (vNode instanceof com.lantevia.vomp.types.Enum)
				setIcon (Chrome.getIcon ("enum"));
			else
			if (vNode instanceof IPAddress)
				setIcon (Chrome.getIcon ("ipaddress"));
			else
			if (vNode instanceof com.lantevia.vomp.types.Boolean)
				setIcon (Chrome.getIcon ("boolean"));
			else
			if (vNode instanceof Link)
				setIcon (Chrome.getIcon ("mountpoint"));
		}
	}
	
	/**
	 * Casts the user object, so a node built with null or with a non-VompNode object throws here.
	 */
	public String getName()
	{
		return ( (VompNode) userObject).getName();
	}

	public VompNode getVompNode()
	{
		return (VompNode) getUserObject();
	}

	public boolean isLeaf()
	{
		boolean is = false;

		// A container is a leaf only when it has no subnodes, so one with 3 subnodes returns
		// false. Every non-container, null included, is a leaf.
		if (userObject instanceof ContainerNode)
		    is = ( (ContainerNode) userObject).getSubnodeCount() == 0;
		else
			is = true;

		return is;
	}
}
