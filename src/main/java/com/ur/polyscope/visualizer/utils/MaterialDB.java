/*
 * Holds fixed lighting parameters for each named material and builds Java 3D Materials from them
 * on demand.
 */
package com.ur.polyscope.visualizer.utils;

import javax.media.j3d.Material;
import javax.vecmath.Color3f;

/**
 * The materials the visualizer draws with.
 */
public final class MaterialDB {

    public enum MaterialID {
        /**
         * Java 3D shininess runs from 1 to 128, and a higher value gives a smaller, sharper
         * highlight, so chrome's 76.8 gleams more than rubber's 10.
         */
        CHROME(new Color3f(0.25f, 0.25f, 0.25f), new Color3f(0.4f, 0.4f, 0.4f), new Color3f(0.77f, 0.77f, 0.77f), 76.8f),
        BLUE_PLASTIC(new Color3f(0.0f, 0.05f, 0.2f), new Color3f(0.1f, 0.3f, 0.8f), new Color3f(0.5f, 0.5f, 0.5f), 32f),
        GREEN_PLASTIC(new Color3f(0.0f, 0.2f, 0.0f), new Color3f(0.1f, 0.6f, 0.1f), new Color3f(0.45f, 0.55f, 0.45f), 32f),
        BLACK_RUBBER(new Color3f(0.02f, 0.02f, 0.02f), new Color3f(0.01f, 0.01f, 0.01f), new Color3f(0.4f, 0.4f, 0.4f), 10f);

        private final Color3f ambient;
        private final Color3f diffuse;
        private final Color3f specular;
        private final float shininess;

        MaterialID(Color3f ambient, Color3f diffuse, Color3f specular, float shininess) {
            this.ambient = ambient;
            this.diffuse = diffuse;
            this.specular = specular;
            this.shininess = shininess;
        }
    }

    private MaterialDB() {
    }

    /**
     * Returns a new Material each time, so a caller may change it without touching others.
     */
    public static Material get(MaterialID id) {
        // The emissive colour is always black, so none of these materials gives off light of its
        // own. The arguments follow the Material constructor order: ambient, emissive, diffuse,
        // specular, shininess.
        return new Material(id.ambient, new Color3f(0f, 0f, 0f), id.diffuse, id.specular, id.shininess);
    }
}
