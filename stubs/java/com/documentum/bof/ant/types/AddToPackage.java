/* Stand-in for the BOF packaging Ant task's AddToPackage element: how the packaged jars are versioned. */
package com.documentum.bof.ant.types;

public class AddToPackage
{
    private String m_strVersionPolicy;

    public void setVersionPolicy( String pStrVersionPolicy )
    {
        m_strVersionPolicy = pStrVersionPolicy;
    }

    public String getVersionPolicy()
    {
        return m_strVersionPolicy;
    }
}
