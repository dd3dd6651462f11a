package com.rendara.onedollarvpn.helpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The panel's servers, one map each: serverName, ImageLINK, config (base64) and isPaid.
 */
public class ApiConnection {
    public static ArrayList<HashMap<String, String>> serverList = new ArrayList<>();
}
