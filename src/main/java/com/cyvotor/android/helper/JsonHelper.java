/*
 * Turns a JSON array of communities into a resizable list using a default Gson instance.
 */
package com.cyvotor.android.helper;

import com.cyvotor.android.api.model.Community;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class JsonHelper {


public static ArrayList<Community> getCommunitiesFromJson(String json) {
    // Arrays.asList gives a fixed-size view of the array, so it is copied into an ArrayList that
    // callers can grow or shrink.
    return new ArrayList<>(Arrays.asList(new GsonBuilder().create().fromJson(json, Community[].class)));
}

}
