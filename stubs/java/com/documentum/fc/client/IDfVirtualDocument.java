/* Stand-in for Documentum DFC's IDfVirtualDocument: an object's components as a tree. */
package com.documentum.fc.client;

public interface IDfVirtualDocument
{
    IDfVirtualDocumentNode getRootNode();

    void removeNode( IDfVirtualDocumentNode pNode );
}
