/* Stand-in for the BOF packaging Ant task's NamedDataType: a named element, here the module's primary class. */
package com.documentum.bof.ant.types;

public class NamedDataType
{
    private String m_strName;

    public void setName( String pStrName )
    {
        m_strName = pStrName;
    }

    public String getName()
    {
        return m_strName;
    }
}
