// Stand-in for the Adobe Experience SDK (not served by any registry here): only the members MainActivity calls.
package com.adobe.marketing.mobile.edge.identity;

import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.MobileCore;

public final class Identity {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.register("EdgeIdentity");
    }
}
