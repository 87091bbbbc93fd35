// Stand-in for the Play licence library's server-managed policy
// (com.google.android.vending.licensing.ServerManagedPolicy). There is no licence server here and
// nothing is ever allowed, so the policy keeps no cached licence.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
