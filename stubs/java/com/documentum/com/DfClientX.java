/* Stand-in for Documentum DFC's DfClientX: hands out the stand-in client and login objects. */
package com.documentum.com;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;

public class DfClientX implements IDfClientX
{
    public IDfClient getLocalClient()
    {
        return DfClient.getLocalClient();
    }

    public IDfLoginInfo getLoginInfo()
    {
        return new DfLoginInfo();
    }
}
