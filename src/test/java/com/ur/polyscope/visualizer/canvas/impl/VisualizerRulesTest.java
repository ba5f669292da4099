/*
 * Tests for the visualizer's rules, driven through canvases, the host injector and reflective
 * helpers inherited from TestHost (show, field, on3d, waitFor, eye, camera, featureAt). Robot
 * state reaches the canvas only through VisualizerExample.publish, which stores the state as the
 * latest one and then delivers it to each RobotStateListener. Each test builds its own canvas or
 * element and checks one rule: when the robot is drawn, how the update queue runs tasks, how long
 * camera transitions take, how the aggregator filters elements, and how the COG box handles NaN
 * poses and sizes.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.sun.j3d.utils.geometry.Box;
import com.ur.host.VisualizerExample;
import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.polyscope.robot.configuration.visualization.VisualizationProvider;
import com.ur.polyscope.robot.configuration.visualization.VisualizationType;
import com.ur.polyscope.visualizer.appearance.impl.MetalRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.Robot3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.element.impl.DummyVisualizerElement;
import com.ur.polyscope.visualizer.element.impl.VisualizerElementAggregator;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class VisualizerRulesTest extends TestHost {

    @Test
    public void robotIsDrawnOnlyOnceConfigurationAndRobotTypeAreKnown() throws Exception {
        // The injector binds the bundle's ServicesBinder, so the ConfigurationState and
        // RobotIdentificationProvider used below come from the same bindings the canvas was built
        // with.
        Injector host = VisualizerExample.createInjector(context);
        Robot3D robot = field(show(host.getInstance(VisualizerFactory.class).createCanvas()), "robot");
        RobotState withPositionData = new RobotState();
        withPositionData.hasReceivedPositionData = true;
        // The same state is published again after each step, because the test only sees the
        // drawing change when a state is delivered.
        VisualizerExample.publish(withPositionData);
        assertFalse(robot.getHasBeenDrawn());
        host.getInstance(ConfigurationState.class).setConfigurationDataReceived();
        VisualizerExample.publish(withPositionData);
        assertFalse(robot.getHasBeenDrawn());
        host.getInstance(RobotIdentificationProvider.class).setIdentifiedRobotType(new RobotTypeIdentifier("arm"));
        VisualizerExample.publish(withPositionData);
        assertTrue(robot.getHasBeenDrawn());
    }

    @Test
    public void jointsAndVisibilityAreIgnoredUntilTheRobotIsDrawn() {
        // A bare Robot3D with no canvas, so nothing but drawRobot changes its drawn state.
        Robot3D robot = new Robot3D(new MetalRobotAppearance(), VisualizationType.REAL, new VisualizationProvider());
        // The angle of 1 and the hidden flag set before drawRobot are expected to be dropped, so
        // the base joint reads 0 and the robot is visible afterwards.
        robot.setJointPositions(new JointPositionVector(1, 0, 0, 0, 0, 0));
        robot.setVisible(false);
        robot.drawRobot();
        assertTrue(visible(robot));
        assertEquals(0, baseJointAngle(robot), 1e-9);
    }

    @Test
    public void queueRunsTasksAtOnceWhileTheRendererIsStoppedAndHoldsAtMostFifty() {
        RobotCanvas3DImpl canvas = (RobotCanvas3DImpl) visualizerFactory.createCanvas();
        UpdateQueueBehavior queue = canvas.getUpdateBehaviorQueue();
        AtomicInteger runs = new AtomicInteger();
        // 51 tasks are added before the canvas is shown and none run yet; after showing, exactly
        // 50 run, so one task beyond the cap of fifty is lost.
        for (int i = 0; i < 51; i++) {
            queue.addQueue(runs::incrementAndGet);
        }
        assertEquals(0, runs.get());
        show(canvas);
        waitFor(queue::isEmpty);
        // An empty task on the 3D thread is used as a sync point before the count is read.
        on3d(canvas, () -> {});
        assertEquals(50, runs.get());

        AtomicInteger kept = new AtomicInteger();
        AtomicInteger removed = new AtomicInteger();
        Runnable removedTask = removed::incrementAndGet;
        queue.addAlwaysRun(kept::incrementAndGet);
        queue.addAlwaysRun(removedTask);
        queue.removeAlwaysRun(removedTask);
        // Waiting for more than two runs shows that an always-run task repeats, and a task removed
        // before that point never runs.
        waitFor(() -> kept.get() > 2);
        assertEquals(0, removed.get());

        canvas.stopRenderer();
        // With the renderer stopped, the task runs on the calling thread before addQueue returns,
        // so the count is 51 at once.
        queue.addQueue(runs::incrementAndGet);
        assertEquals(51, runs.get());
        canvas.startRenderer();
    }

    @Test
    public void transitionTakesTheTransitionTimeWhichStaysBetweenAHundredthAndAHundredSeconds() {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        ViewableGeomFeature from = featureAt(0, 0, 0);
        ViewableGeomFeature to = featureAt(1, 0, 0);
        on3d(canvas, () -> {
            // With transitions off, the eye jumps straight to the first feature, which gives a
            // fixed starting point.
            canvas.setTransitionEnabled(false);
            canvas.setViewableGeomFeature(from);
        });
        waitForEye(canvas, from);
        // Only the 2 s value takes effect; the test's timing shows that both 100 and 0.01 are
        // rejected, so the bounds are exclusive.
        canvas.setTransitionTime(2);
        canvas.setTransitionTime(100);
        canvas.setTransitionTime(0.01f);

        long start = System.currentTimeMillis();
        on3d(canvas, () -> {
            canvas.setTransitionEnabled(true);
            canvas.setViewableGeomFeature(to);
        });
        // The camera moves along the line between the two features by elapsed / transition time,
        // so a tenth of the way every 200 ms.
        waitFor(() -> eye(canvas).x - camera(from).x > 0.1);
        // The rate is measured between the 0.1 and 0.6 marks, so the delay before the first
        // movement does not count.
        double firstProgress = eye(canvas).x - camera(from).x;
        long first = System.currentTimeMillis();
        waitFor(() -> eye(canvas).x - camera(from).x > 0.6);
        double progressPerMillisecond = (eye(canvas).x - camera(from).x - firstProgress) / (System.currentTimeMillis() - first);
        // Over a distance of 1 in 2 s the rate is 1/2000 per ms; the test allows up to 1.5 times
        // that.
        assertTrue(progressPerMillisecond < 1.5 / 2000);
        waitForEye(canvas, to);
        // The transition is taken to last 2000 ms, minus 100 ms of slack.
        assertTrue(System.currentTimeMillis() - start >= 1900);
    }

    /**
     * A factory with no metal robot; actualCanvas decides whether the aggregator builds real
     * nodes.
     */
    private static RobotCanvas3DFactory factory(boolean actualCanvas) {
        return new RobotCanvas3DFactory() {
            @Override
            public RobotCanvas3D buildMetalRobot() {
                return null;
            }

            @Override
            public boolean hasActualCanvas() {
                return actualCanvas;
            }
        };
    }

    /**
     * Counts the children of the element's node and expects that node to be a BranchGroup.
     */
    private static int nodes(VisualizerElement element) {
        return ((BranchGroup) element.getElementNode()).numChildren();
    }

    @Test
    public void aggregatorFiltersInjectedElementsByTypeAndAddsDynamicOnes() {
        CountingElement dynamic = new CountingElement();
        // The dummy element is kept only when TCP is requested; a null or empty type list gives no
        // nodes.
        VisualizerElementAggregator aggregator = new VisualizerElementAggregator(Set.of(new DummyVisualizerElement()), factory(true));
        assertEquals(0, nodes(aggregator.buildElements(null, null)));
        assertEquals(0, nodes(aggregator.buildElements(List.of(), null)));
        assertEquals(1, nodes(aggregator.buildElements(List.of(VisualizerElementType.TCP), null)));
        VisualizerElement combined = aggregator.buildElements(List.of(VisualizerElementType.TCP), List.of(dynamic));
        assertEquals(2, nodes(combined));
        combined.update();
        assertEquals(1, dynamic.updates.get());

        // Without an actual canvas, the aggregator gives a placeholder with a null node whose
        // update does not reach the dynamic element, so the count stays 1.
        VisualizerElement placeholder = new VisualizerElementAggregator(Set.of(), factory(false)).buildElements(null, List.of(dynamic));
        assertNull(placeholder.getElementNode());
        placeholder.update();
        assertEquals(1, dynamic.updates.get());
    }

    @Test
    public void cogTakesTheZeroPoseForNaNAndHalvesAbsoluteSizes() throws Exception {
        COGVisualization cog = new COGVisualization();
        // getElementNode is called before any pose or size is set.
        cog.getElementNode();
        cog.setPosition(new Pose6d(0.1, 0.2, 0.3, 0, 0, 1));
        // A NaN in the pose resets the transform to identity rather than keeping the earlier pose.
        cog.setPosition(new Pose6d(0, 0, 0, 0, Double.NaN, 0));
        Transform3D pose = new Transform3D();
        ((TransformGroup) field(cog, "positionTransformGroup")).getTransform(pose);
        assertTrue(pose.epsilonEquals(new Transform3D(), 1e-12));

        // The Java 3D Box takes half-extents, so -0.3 becomes |−0.3|/2 = 0.15.
        cog.updateDimensions(-0.3f, 0.2f, -0.1f);
        Box box = field(cog, "box");
        assertEquals(0.15, box.getXdimension(), 1e-6);
        assertEquals(0.1, box.getYdimension(), 1e-6);
        assertEquals(0.05, box.getZdimension(), 1e-6);
    }
}
