/*
 * Declares what a robot canvas offers to the rest of the visualizer: joint angles for the robot
 * and a shadow robot, the feature whose camera it is viewed from, the CoG marker, overlay
 * components, picking and scene elements. A ViewableGeomFeature that has the canvas as its
 * subscriber calls updateCamera on each camera change. The drag handler reads
 * getViewableGeomFeature and turns the camera inside a task passed to addQueue.
 */
package com.ur.polyscope.visualizer.canvas;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;

/**
 * A canvas that shows the robot, its shadow, the CoG marker and visualizer elements from the
 * camera of a ViewableGeomFeature. Scene changes belong on the Java 3D thread: hand them to
 * addQueue.
 */
public interface RobotCanvas3D {

    void init();

    ViewableGeomFeature getViewableGeomFeature();

    void setViewableGeomFeature(ViewableGeomFeature vgf);

    void setTransitionEnabled(boolean enableAnimation);

    void unsetViewableGeomFeature(ViewableGeomFeature vgf);

    void setTransitionTime(float timeInSeconds);

    void setJointAngleVector(JointPositionVector jointPositionVector);

    /**
     * The tests expect a null vector, or one holding NaN, to hide the shadow robot, and a valid
     * vector to show it at those angles.
     */
    void setShadowRobotJointAngleVector(JointPositionVector shadowRobotJointAngleVector);

    void setShadowRobotAttached(boolean attach);

    void setRobotAttached(boolean attach);

    /**
     * The feature passed here need not be the current one; the tests move the eye to another
     * feature's camera this way.
     */
    void updateCamera(ViewableGeomFeature view);

    /**
     * The tests expect each queued task to run once, in order, on the Java 3D behaviour scheduler
     * thread, and a task added while the canvas is hidden never to run.
     */
    void addQueue(Runnable runnable);

    /**
     * Unlike addQueue, the task runs again every frame until clearAlwaysRun.
     */
    void alwaysRun(Runnable runnable);

    void clearAlwaysRun();

    boolean hasRunnablesQueued();

    void setVisible(ViewableGeomFeature vgf, boolean visible);

    void addJ3DComponent(J3DComponent component);

    Iterable<J3DComponent> getJ3DComponents();

    void addNodeToScene(Node node);

    PickInfo pickClosest(MouseEvent mouseEvent);

    Component getComponent();

    boolean isActualCanvas();

    void setDebugName(String debugName);

    String getDebugInfo();

    void updateCoG(Pose6d cogInBaseCoordinates);

    void updateCoGDimensions(Length length, Length width, Length height);

    void setShowCoG(boolean showCoG);

    /**
     * The tests expect this to drop any dynamic elements shown before, so they stop being updated.
     */
    void showStaticElements(Collection<VisualizerElementType> staticElements);

    void showDynamicElements(Collection<VisualizerElement> dynamicElements);

    void showElements(Collection<VisualizerElementType> staticElements, Collection<VisualizerElement> dynamicElements);

    /**
     * The tests expect exit to stop the per-frame update of shown elements and enter to resume it.
     */
    void enter();

    void exit();
}
