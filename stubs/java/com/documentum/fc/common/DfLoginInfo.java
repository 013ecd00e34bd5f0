/*
 * Stand-in for Documentum DFC's DfLoginInfo. Sign-in is not rebuilt: the stand-in repository
 * accepts any user and password, so only the user is kept (it marks checked-out objects).
 */
package com.documentum.fc.common;

public class DfLoginInfo implements IDfLoginInfo
{
    private String m_strUser;

    public void setUser( String pStrUser )
    {
        m_strUser = pStrUser;
    }

    public void setPassword( String pStrPassword )
    {
    }

    public void setDomain( String pStrDomain )
    {
    }

    public String getUser()
    {
        return m_strUser;
    }
}
