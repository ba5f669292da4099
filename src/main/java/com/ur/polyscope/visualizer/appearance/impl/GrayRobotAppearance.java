/*
 * Gray robot look: one gray material (ambient 0.4, diffuse 0.6, specular 0.2) shared by links,
 * tool mount and floor, and a separate material with the same values on a mostly transparent
 * shadow. addLights adds one ambient and one directional light whose colors come from fields, so a
 * subclass constructor can change them before the lights are built.
 */
package com.ur.polyscope.visualizer.appearance.impl;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public class GrayRobotAppearance extends AbstractRobotAppearance {

    Color3f ambientLightColor = new Color3f(0.8f, 0.8f, 1.0f);
    /**
     * Black, so by default the directional light adds nothing and only ambient light shades the
     * scene.
     */
    Color3f directionalLightColor = new Color3f(0.0f, 0.0f, 0.0f);

    GrayRobotAppearance() {

        Color3f ambient = new Color3f(0.4f, 0.4f, 0.4f);
        Color3f emissive = new Color3f(0.0f, 0.0f, 0.0f);
        Color3f diffuse = new Color3f(0.6f, 0.6f, 0.6f);
        Color3f specular = new Color3f(0.2f, 0.2f, 0.2f);
        float shininess = 0.3f;
        Material mat = new Material(ambient, emissive, diffuse,
                                    specular, shininess);

        // A separate Material object, so changing the shared material later does not change the
        // shadow, and the reverse.
        Material mat2 = new Material(new Color3f(0.4f, 0.4f, 0.4f),
                                     new Color3f(0.0f, 0.0f, 0.0f),
                                     new Color3f(0.6f, 0.6f, 0.6f),
                                     new Color3f(0.2f, 0.2f, 0.2f),
                                     0.3f);

        metalApp.setMaterial(mat);

        bluePlasticApp.setMaterial(mat);

        floorApp.setMaterial(mat);

        shadowApp.setMaterial(mat2);

        // Transparency 0.85 leaves the shadow 15% opaque.
        TransparencyAttributes t =
            new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.85f);
        shadowApp.setTransparencyAttributes(t);

    }


    @Override
    public void addLights(TransformGroup tg) {
        // Set up the ambient light
        Vector3f lDir1  = new Vector3f(0.5f, -0.9f, -0.8f);
        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0),
                                                   5000.0);

        // The color fields are read when addLights runs, so values set by a subclass constructor
        // take effect.
        AmbientLight aLgt = new AmbientLight(ambientLightColor);
        aLgt.setInfluencingBounds(bounds);
        tg.addChild(aLgt);

        DirectionalLight lgt1 = new DirectionalLight(directionalLightColor, lDir1);
        lgt1.setInfluencingBounds(bounds);
        tg.addChild(lgt1);

    }

}
