/* Stand-in for Documentum DFC's IDfVirtualDocumentNode. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

/**
 * Declares only three of the methods of the DFC interface it imitates.
 */
public interface IDfVirtualDocumentNode
{
    int getChildCount();

    IDfVirtualDocumentNode getChild( int pIndex );

    IDfSysObject getSelectedObject() throws DfException;
}
