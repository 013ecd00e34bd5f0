/* Stand-in for Documentum DFC's IDfCollection: the rows of a query or of a folder's contents. */
package com.documentum.fc.client;

public interface IDfCollection
{
    boolean next();

    String getString( String pStrAttr );

    void close();
}
