// Stand-in for the Play licence library's obfuscator type
// (com.google.android.vending.licensing.Obfuscator), which a policy uses for what it stores.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
