package com.lantevia.util;

import java.util.StringTokenizer;

/**
 Description
 A StringTokenizer that distinguishes between "," and ",," or ",,,":
 an empty field is returned between adjacent delimiters and at the end.

        ",," : 3 fields are returned – "","",""
        ",,," : 4 fields are returned – "","","",""
 */
public class ExtendedTokenizer extends StringTokenizer
{

    private boolean onePerDelim = false;

    private String strNextToken;

    private String delim;

    private boolean endReached = false;


    public ExtendedTokenizer(String str, String delim)
    {
        // Delimiters come back as tokens, which lets hasMoreTokens tell an empty field from a
        // filled one.
        super(str, delim, true);
        this.delim = delim;
    }

    /**
     * Sets the onePerDelim flag. The flag is stored but not evaluated
     * by this tokenizer.
     * @param onePerDelim the new flag value
     */
    public void setOnePerDelim(boolean onePerDelim)
    {
        this.onePerDelim = onePerDelim;
    }

    public String nextToken()
    {
        if (strNextToken != null)
        {
            String str = strNextToken;
            strNextToken = null;
            return str;
        }
        return super.nextToken();
    }


    public boolean hasMoreTokens()
    {
        if (!super.hasMoreTokens())
            if (!endReached)
            {
                // Once the input is exhausted, one final empty field is reported exactly once, so
                // "a," yields "a" and "".
                strNextToken = "";
                endReached = true;
                return true;
            }
            else return false;
        // Reads one field ahead into strNextToken for nextToken to return, so call hasMoreTokens
        // once before each nextToken. A delimiter token means an empty field. After a filled
        // field, the delimiter that follows it is consumed.
        strNextToken = super.nextToken();
        if (strNextToken.length() == 1 && delim.indexOf(strNextToken.charAt(0)) >= 0)
            strNextToken = "";
        else
            if (super.hasMoreTokens())
                super.nextToken();
            else
                endReached = true;
        return true;
    }
}
