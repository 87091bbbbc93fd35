// Stand-in for the Play licence library's AES obfuscator
// (com.google.android.vending.licensing.AESObfuscator). The licence-server stand-in always refuses,
// so a policy never has a licence answer to store, and this holds no key and encrypts nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
