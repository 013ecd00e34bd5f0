/* Stand-in for the BOF packaging Ant task's RemoveFromPackage element: the object left out of the package. */
package com.documentum.bof.ant.types;

public class RemoveFromPackage
{
    private String m_strObjSpec;

    public void setObjSpec( String pStrObjSpec )
    {
        m_strObjSpec = pStrObjSpec;
    }

    public String getObjSpec()
    {
        return m_strObjSpec;
    }
}
