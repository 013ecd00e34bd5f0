/* Stand-in for Documentum DFC's IDfLoginInfo: the identity a session manager signs in with. */
package com.documentum.fc.common;

public interface IDfLoginInfo
{
    void setUser( String pStrUser );

    void setPassword( String pStrPassword );

    void setDomain( String pStrDomain );

    /**
     * Unlike DFC's interface, this stub declares no getPassword or getDomain.
     */
    String getUser();
}
