/* Stand-in for Documentum DFC's IDfClientX: the factory the tools start from. */
package com.documentum.com;

import com.documentum.fc.client.IDfClient;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfClientX
{
    IDfClient getLocalClient() throws DfException;

    IDfLoginInfo getLoginInfo();
}
