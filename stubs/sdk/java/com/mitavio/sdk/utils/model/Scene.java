// Stand-in for the MitaVio mediation SDK, which no registry serves: the scene an ad is shown in.
package com.mitavio.sdk.utils.model;

public class Scene {

    private final String n;

    public Scene(String name) {
        this.n = name;
    }

    /** The scene name. */
    public String getN() {
        return n;
    }
}
