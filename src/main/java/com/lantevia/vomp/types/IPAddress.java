/*
 * Node tagged IPADDR that stores any value it is given, without a format check.
 */
package com.lantevia.vomp.types;

import com.lantevia.vomp.VompException;
import com.lantevia.vomp.VompNode;

public class IPAddress extends VompNode {
    public void setValue( String value ) throws VompException {
	      this.value = value;
    }

    public String getType() {
	    return "IPADDR";
    }
}
