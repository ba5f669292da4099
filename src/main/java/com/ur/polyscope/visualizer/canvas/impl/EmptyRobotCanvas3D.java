/*
 * RobotCanvas3D that renders nothing and shows a centered "3D Rendering disabled" label. Nearly
 * every method has an empty body or returns null, false or fixed text, so calls raise no error but
 * yield no feature, component list or pick result. addJ3DComponent is the one method that changes
 * the panel: it places Swing-based components along the bottom edge. isActualCanvas returns false
 * so callers can tell this canvas from a real one.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EmptyRobotCanvas3D extends JPanel implements RobotCanvas3D {

    public EmptyRobotCanvas3D() {
        super();

        // BorderLayout keeps the label in the center and leaves the bottom edge for added
        // components.
        setLayout(new BorderLayout());

        JLabel no3DLabel = new JLabel("3D Rendering disabled");
        no3DLabel.setHorizontalAlignment(SwingConstants.CENTER);
        no3DLabel.setVerticalAlignment(SwingConstants.CENTER);

        add(no3DLabel, BorderLayout.CENTER);
    }

    @Override
    public void init() {

    }

    @Override
    public ViewableGeomFeature getViewableGeomFeature() {
        // Always null, so callers must handle a missing feature.
        return null;
    }

    @Override
    public void setViewableGeomFeature(ViewableGeomFeature vgf) {

    }

    @Override
    public void setTransitionEnabled(boolean enableAnimation) {
    }

    @Override
    public void unsetViewableGeomFeature(ViewableGeomFeature vgf) {

    }

    @Override
    public void setTransitionTime(float timeInSeconds) {

    }

    @Override
    public void setJointAngleVector(JointPositionVector jointPositionVector) {

    }

    @Override
    public void setShadowRobotJointAngleVector(JointPositionVector shadowRobotJointAngleVector) {

    }

    @Override
    public void setShadowRobotAttached(boolean attach) {

    }

    @Override
    public void setRobotAttached(boolean attach) {

    }

    @Override
    public void updateCamera(ViewableGeomFeature view) {

    }

    @Override
    public void addQueue(Runnable r) {

    }

    @Override
    public void alwaysRun(Runnable r) {

    }

    @Override
    public void clearAlwaysRun() {

    }

    @Override
    public boolean hasRunnablesQueued() {
        // Nothing is ever queued, because addQueue drops its argument.
        return false;
    }

    @Override
    public void setVisible(ViewableGeomFeature vgf, boolean visible) {

    }

    @Override
    public void addJ3DComponent(J3DComponent component) {
        // Components that are not JComponents are ignored; BorderLayout holds one SOUTH component,
        // so each later one takes the slot in the layout.
        if (component instanceof JComponent) {
            add((JComponent)component, BorderLayout.SOUTH);
        }
    }

    @Override
    public Iterable<J3DComponent> getJ3DComponents() {
        // Null rather than an empty iterable, and components added above are not listed.
        return null;
    }

    @Override
    public void addNodeToScene(Node n) {

    }

    @Override
    public PickInfo pickClosest(MouseEvent e) {
        // No scene to pick from, so null for every mouse event.
        return null;
    }

    @Override
    public Component getComponent() {
        // The panel itself is what callers embed.
        return this;
    }

    @Override
    public boolean isActualCanvas() {
        return false;
    }

    @Override
    public void setDebugName(String s) {

    }

    @Override
    public String getDebugInfo() {
        // Fixed text logged by the factory's debug timer for this canvas.
        return "None";
    }

    @Override
    public void updateCoG(Pose6d cogInBaseCoordinates) {

    }

    @Override
    public void updateCoGDimensions(Length length, Length width, Length height) {

    }

    @Override
    public void setShowCoG(boolean showCoG) {

    }

    @Override
    public void showStaticElements(Collection<VisualizerElementType> staticElements) {

    }

    @Override
    public void showDynamicElements(Collection<VisualizerElement> dynamicElements) {

    }

    @Override
    public void showElements(Collection<VisualizerElementType> staticElements, Collection<VisualizerElement> dynamicElements) {

    }

    @Override
    public void enter() {

    }

    @Override
    public void exit() {

    }
}
