/*
 * Exposes the two CapacitorFacebookSdk operations to JavaScript as plugin methods, reading
 * arguments from each call and delegating to one shared helper instance.
 */
package com.zendeto.capacitorfacebooksdk;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "CapacitorFacebookSdk")
public class CapacitorFacebookSdkPlugin extends Plugin {

    private CapacitorFacebookSdk implementation = new CapacitorFacebookSdk();

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void sendCustomEvent(PluginCall call) {
        String eventName = call.getString("eventName");
        JSObject params = call.getObject("params");
        Context context = getActivity().getApplicationContext();
        implementation.sendCustomEvent(eventName, params, context);
        // Resolves unconditionally; the helper reports errors only to the log, so JavaScript gets
        // success even when logging the event failed.
        call.resolve();
    }
}
