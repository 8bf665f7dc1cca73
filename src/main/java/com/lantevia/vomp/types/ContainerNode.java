/*
 * String node whose range definition "N/M" supplies two counts, read back as subnode and child
 * counts; it still reports the NODE type tag.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;

public class ContainerNode extends VompString { 
    private int subnodeCnt;
    private int childCnt;

    public void setRange( String rangeDef ) throws VompException {
        if ( rangeDef == null ) return;
     
        // For "3/5" subnodeCnt becomes 3 and childCnt 5; a definition without '/' gives index -1
        // and substring throws.
        int delimIdx = rangeDef.indexOf('/');
        
        subnodeCnt = Integer.parseInt( rangeDef.substring( 0, delimIdx ) );
        childCnt   = Integer.parseInt( rangeDef.substring( delimIdx + 1 ) );
    }

    public int getSubnodeCount()
    {
        return subnodeCnt;
    }

    public int getChildCount()
    {
        return childCnt;
    }

    public String getType() {
	    return "NODE";
    }
}
