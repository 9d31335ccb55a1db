// Stand-in for the Adobe Experience SDK (not served by any registry here): only the members MainActivity calls.
package com.adobe.marketing.mobile;

public final class Signal {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.register("Signal");
    }
}
