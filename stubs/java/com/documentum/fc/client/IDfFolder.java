/* Stand-in for Documentum DFC's IDfFolder: an object that others are linked into. */
package com.documentum.fc.client;

public interface IDfFolder extends IDfSysObject
{
    IDfCollection getContents( String pStrAttrNames );
}
