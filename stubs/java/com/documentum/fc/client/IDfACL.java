/* Stand-in for Documentum DFC's IDfACL: a dm_acl, set on objects with setACL. */
package com.documentum.fc.client;

public interface IDfACL
{
}
