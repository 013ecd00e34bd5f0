/* Stand-in for Documentum DFC's DfException: the error every repository call of the stand-in throws. */
package com.documentum.fc.common;

public class DfException extends Exception
{
    public DfException( String pStrMessage )
    {
        super( pStrMessage );
    }
}
