package com.ur.polyscope.robot.configuration.visualization;

import javax.media.j3d.Appearance;
import javax.media.j3d.TransformGroup;

/**
 * Stand-in for the host program: the look a robot model is built with.
 */
public interface RobotAppearance {

    Appearance metalAppearance();

    Appearance bluePlasticAppearance();

    void addLights(TransformGroup tg);
}
