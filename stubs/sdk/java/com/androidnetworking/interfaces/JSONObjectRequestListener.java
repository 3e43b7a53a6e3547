// Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves under this name: a reply parsed as a JSON object.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError error);
}
