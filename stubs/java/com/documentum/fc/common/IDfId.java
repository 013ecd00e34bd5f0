/* Stand-in for Documentum DFC's IDfId: a repository object id. */
package com.documentum.fc.common;

public interface IDfId
{
    /**
     * Unlike DFC's IDfId, this stub declares no isNull.
     */
    String getId();
}
