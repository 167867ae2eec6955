// Stand-in for the Umeng push SDK (a push service this app can't reach from a test JVM): one agent per application, keeping
// the bound alias of each alias type in memory and answering each call through its callback.
package com.umeng.message;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public final class PushAgent {
    private static PushAgent instance;

    private final Context application;
    private final Map<String, String> aliases = new HashMap<>();

    private PushAgent(Context application) {
        this.application = application;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) instance = new PushAgent(application);
        return instance;
    }

    /** Binds alias under type, replacing the alias bound there before. */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        aliases.put(type, alias);
        if (callback != null) callback.onMessage(true, "alias " + alias + " bound as " + type);
    }

    /** Unbinds alias from type; fails when it isn't the alias bound there. */
    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean bound = alias != null && alias.equals(aliases.get(type));
        if (bound) aliases.remove(type);
        if (callback != null) callback.onMessage(bound, bound ? "alias " + alias + " removed" : "alias " + alias + " not bound as " + type);
    }

    /** The alias bound under type, or null. */
    public String getAlias(String type) {
        return aliases.get(type);
    }
}
