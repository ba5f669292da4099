/*
 * Base robot look that creates four empty Java 3D appearances, for the arm links, tool mount,
 * floor and shadow, plus a background color and a head light color. Subclass constructors run
 * after this one, fill the appearances with materials and may overwrite the colors. The background
 * comes from the Swing UI default "Robot.Canvas" when that key is set, otherwise it is 0.8 gray.
 * addHeadLight fixes a light to the viewing platform so it moves with the viewer, and the two
 * accessors serve the link and tool-mount appearances to RobotAppearance callers.
 */
package com.ur.polyscope.visualizer.appearance.impl;

import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.ViewingPlatform;
import com.ur.polyscope.robot.configuration.visualization.RobotAppearance;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.swing.UIManager;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

public abstract class AbstractRobotAppearance implements RobotAppearance {

    /**
     * Influence region for the head light: geometry more than 5000 units from the origin gets no
     * light from it.
     */
    private final static BoundingSphere BOUNDS = new BoundingSphere(new Point3d(0.0, 0.0, 0.0),
                                                              5000.0);

    /** An appearance for the arm links (mostly metal colored)
     */
    public Appearance metalApp;

    /** This appearance group renders the tool mount.
     */
    public Appearance bluePlasticApp;

    /** The floor appearance */
    public Appearance floorApp;

    /** The shadow rendering appearance */
    public Appearance shadowApp;

    public Color3f backgroundColor;

    public Color3f headLightColor;

    public AbstractRobotAppearance() {
        metalApp = new Appearance();
        bluePlasticApp = new Appearance();
        floorApp = new Appearance();
        shadowApp = new Appearance();
        // A null result means the "Robot.Canvas" key is not set in the current look and feel, so
        // the fixed gray is used.
        backgroundColor = UIManager.getColor("Robot.Canvas") == null ? new Color3f(0.8f, 0.8f, 0.8f) : new Color3f(UIManager.getColor("Robot.Canvas"));
        headLightColor = new Color3f(0.6f, 0.6f, 0.6f);
    }

    public void addHeadLight(ViewingPlatform viewingPlatform) {

        PlatformGeometry pg= new PlatformGeometry();

        // Set up the directional light
        DirectionalLight headlight = new DirectionalLight();
        headlight.setColor(headLightColor);
        // The light is platform geometry, so (0,0,-1) is along the platform's negative z axis and
        // the light points the way the viewer looks.
        headlight.setDirection(new Vector3f(0.0f, 0.0f, -1.0f));
        headlight.setInfluencingBounds(BOUNDS);
        // Allows the light to be switched on or off after the scene is live.
        headlight.setCapability(DirectionalLight.ALLOW_STATE_WRITE);
        pg.addChild(headlight);

        // Replaces any platform geometry already set, so a second call leaves only the newest head
        // light.
        viewingPlatform.setPlatformGeometry(pg);

    }

    @Override
    public Appearance metalAppearance() {
        return metalApp;
    }

    @Override
    public Appearance bluePlasticAppearance() {
        return bluePlasticApp;
    }
}
