/*
 * Metallic robot look: chrome links, blue plastic tool mount, green plastic floor and a black
 * rubber shadow at 70% transparency, all taken from MaterialDB. The background comes from
 * "Robot.Canvas" when set, otherwise a near-white gray. addLights adds a warm ambient light and
 * three yellowish directional lights, all limited to a sphere of radius 1000 around the origin.
 */
package com.ur.polyscope.visualizer.appearance.impl;

import com.ur.polyscope.visualizer.utils.MaterialDB;

import java.awt.Color;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.UIManager;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public class MetalRobotAppearance extends AbstractRobotAppearance {

    public MetalRobotAppearance() {
        // Overrides the base default of 0.8 gray; Color(238, 238, 238) becomes about 0.933 per
        // channel.
        backgroundColor = UIManager.getColor("Robot.Canvas") == null ? new Color3f(new Color(238, 238, 238)) : new Color3f(UIManager.getColor("Robot.Canvas"));

        metalApp.setMaterial(MaterialDB.get(MaterialDB.MaterialID.CHROME));
        bluePlasticApp.setMaterial(MaterialDB.get(MaterialDB.MaterialID.BLUE_PLASTIC));
        floorApp.setMaterial(MaterialDB.get(MaterialDB.MaterialID.GREEN_PLASTIC));
        shadowApp.setMaterial(MaterialDB.get(MaterialDB.MaterialID.BLACK_RUBBER));

        TransparencyAttributes t =
                new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.7f);
        shadowApp.setTransparencyAttributes(t);
    }

    @Override
    public void addLights(final TransformGroup tg) {
        // Radius 1000, smaller than the head light's 5000, so geometry more than 1000 from the
        // origin gets none of these lights.
        final BoundingSphere lightBounds = new BoundingSphere(new Point3d(), 1000);

        Color3f ambientColor = new Color3f(1.0f, 0.8f, 0.7f);
        AmbientLight ambientLightNode = new AmbientLight(ambientColor);
        ambientLightNode.setInfluencingBounds(lightBounds);
        tg.addChild(ambientLightNode);

        Color3f light1Color = new Color3f(1.0f, 1.0f, 0.7f); //light yellow
        Vector3f light1Direction = new Vector3f(1.0f, 1.0f, 5.0f);
        Color3f light2Color = new Color3f(1.0f, 1.0f, 0.7f); // light yellow
        // Exactly opposite to light1, so surfaces facing either way along that axis get the same
        // light.
        Vector3f light2Direction = new Vector3f(-1.0f, -1.0f, -5.0f);
        Color3f light3Color = new Color3f(0.6f, 0.6f, 0.4f); // darker yellow
        // A dimmer fill light from a third diagonal, lighting faces the first two miss.
        Vector3f light3Direction  = new Vector3f(-1.0f, 1.0f, -1.0f);

        DirectionalLight light1 = new DirectionalLight(light1Color, light1Direction);
        light1.setInfluencingBounds(lightBounds);
        tg.addChild(light1);

        DirectionalLight light2 = new DirectionalLight(light2Color, light2Direction);
        light2.setInfluencingBounds(lightBounds);
        tg.addChild(light2);

        DirectionalLight light3 = new DirectionalLight(light3Color, light3Direction);
        light3.setInfluencingBounds(lightBounds);
        tg.addChild(light3);
    }
}
