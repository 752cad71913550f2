/*
 * Stand-in for the JSON writer that the plug-in calls as com.google.b.e_2 (not served under that
 * name): a(obj) gives the JSON of obj, handed on to Gson.
 */
package com.google.b;

import com.google.gson.Gson;

public class e_2 {
    private final Gson gson = new Gson();

    public String a(Object obj) {
        return gson.toJson(obj);
    }
}
