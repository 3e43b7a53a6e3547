// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: a reply parsed as a JSON array.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface JSONArrayRequestListener {

    void onResponse(JSONArray response);

    void onError(ANError error);
}
