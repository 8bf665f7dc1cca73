/*
 * Public-field holder for request parameters; count defaults to -1 and onlyNodes to false.
 */
package com.lantevia.vomp;

public class VompRequest {
    public String path;
    public String firstRegexp; 
    public String regexp;
    public int count = -1;
    public boolean onlyNodes = false;
}
