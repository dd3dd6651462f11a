package com.rendara.onedollarvpn.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The panel sends language texts and server configs base64-encoded.
 */
public class Base64Decoder {
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
