/*
 * Gives every test class one shared environment and a set of helpers. The static setup starts the
 * framework and injector once per JVM. Each test resets the robot state before it runs and closes
 * its frames after. The helpers show canvases, wait with a 10-second bound, run work on the Java
 * 3D thread, send mouse events, and read private scene state by reflection to check eye position,
 * visibility and joint angles.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.host.VisualizerExample;
import com.ur.lang.persist.WriteableModuleSettings;
import com.ur.monitor.RobotState;
import com.ur.polyscope.visualizer.appearance.impl.Robot3D;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.polyscope.visualizer.impl.Activator;
import com.ur.swing.SwingUtil;
import com.ur.util.Waiting;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.osgi.framework.BundleContext;

/**
 * The host's part for the tests, as the start does it: the bundle started in an OSGi framework
 * and bound into a Guice injector, canvases shown in frames; and bounded waits. Each test starts
 * before the controller has sent position data.
 */
public abstract class TestHost {

    /**
     * These fields are static so that every test class in the JVM sees the one framework started
     * below.
     */
    static BundleContext context;
    static Injector injector;
    static VisualizerFactory visualizerFactory;
    private static final List<JFrame> frames = new ArrayList<>();

    @BeforeClass
    public static void startHost() throws Exception {
        // Each subclass runs this @BeforeClass, and the null check makes only the first one start
        // the framework.
        if (injector == null) {
            context = VisualizerExample.startFramework().getBundleContext();
            // This start leaves one ServicesBinder registered; the activator test counts it as its
            // baseline.
            new Activator().start(context);
            injector = VisualizerExample.createInjector(context);
            visualizerFactory = injector.getInstance(VisualizerFactory.class);
        }
    }

    @Before
    public void noPositionDataYet() {
        // Replaces the shared robot state with an empty one, so position data published in an
        // earlier test can't leak in. The robot test relies on this to see an undrawn robot first.
        RobotState.setLatestRobotState(new RobotState());
    }

    /**
     * Expects the real RobotCanvas3DImpl; a placeholder fails the cast at return. The frame is
     * built on the event thread, sized 400 by 300, and recorded for closeFrames.
     */
    static RobotCanvas3DImpl show(Component canvas) {
        SwingUtil.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(canvas);
            frame.setSize(400, 300);
            frame.setVisible(true);
            frames.add(frame);
        });
        canvas.setVisible(true);
        // Lays the frame out again now that the canvas shows.
        SwingUtil.invokeAndWait(() -> canvas.getParent().validate());
        return (RobotCanvas3DImpl) canvas;
    }

    static RobotCanvas3DImpl drawnCanvas() {
        // The canvas is shown before the controller connects, so it already exists when the first
        // position data arrives and draws the robot.
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        VisualizerExample.connectController(injector);
        return canvas;
    }

    @After
    public void closeFrames() {
        // Frames are disposed on the event thread, and the list is cleared so the next test starts
        // with none.
        SwingUtil.invokeAndWait(() -> {
            frames.forEach(JFrame::dispose);
            frames.clear();
        });
    }

    static void waitFor(BooleanSupplier condition) {
        // The condition is polled every 20 ms. The assert inside the loop fails the test as soon
        // as 10 s have passed with the condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            Waiting.pause(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the task on the canvas's Java 3D thread and waits until it has run; with an empty
     * task, waits until what was queued before has run.
     */
    static void on3d(RobotCanvas3DImpl canvas, Runnable task) {
        // The latch counts down only after the task returns, so a task that throws never releases
        // it and the wait fails after 10 s.
        CountDownLatch done = new CountDownLatch(1);
        canvas.addQueue(() -> {
            task.run();
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
    }

    interface Body {
        void run() throws Exception;
    }

    static void withSettings(String properties, Body body) throws Exception {
        // Each call writes the properties to a fresh temporary folder and points the settings
        // property at it for the duration of the body.
        Path folder = Files.createTempDirectory("settings");
        Files.writeString(folder.resolve("visualizer.properties"), properties);
        System.setProperty(WriteableModuleSettings.SETTINGS_DIR_PROPERTY, folder.toString());
        try {
            body.run();
        } finally {
            // Cleared in finally even when the body fails, so later tests read the default
            // settings again.
            System.clearProperty(WriteableModuleSettings.SETTINGS_DIR_PROPERTY);
        }
    }

    static MouseEvent mouse(Component canvas, int id, int x, int y) {
        // A left-button event at (x, y) in canvas coordinates, with a click count of 1.
        return new MouseEvent(canvas, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    static void dispatch(Component canvas, MouseEvent... events) {
        // Component.dispatchEvent calls the listeners at once on the event thread, so by return
        // every listener has seen the events in order. Work the listeners queue to the canvas may
        // still be pending.
        SwingUtil.invokeAndWait(() -> {
            for (MouseEvent event : events) {
                canvas.dispatchEvent(event);
            }
        });
    }

    /**
     * Where the canvas's last frame was drawn from, in base coordinates.
     */
    static Point3d eye(RobotCanvas3DImpl canvas) {
        // Java 3D gives the centre eye in image-plate coordinates; mapping it through the
        // image-plate-to-world transform of the last frame gives its world position.
        Transform3D imagePlateToBase = new Transform3D();
        canvas.getImagePlateToVworld(imagePlateToBase);
        Point3d eye = new Point3d();
        canvas.getCenterEyeInImagePlate(eye);
        imagePlateToBase.transform(eye);
        return eye;
    }

    static Point3d camera(ViewableGeomFeature feature) {
        Vector3d position = new Vector3d();
        // Reads the translation part of the camera transform, which is the camera's position.
        feature.getCameraTransform().get(position);
        return new Point3d(position);
    }

    static void waitForEye(RobotCanvas3DImpl canvas, ViewableGeomFeature feature) {
        // Polls because the drawn eye follows a camera change only after a frame; the tolerance is
        // 1e-3.
        waitFor(() -> eye(canvas).distance(camera(feature)) < 1e-3);
    }

    static ViewableGeomFeature featureAt(double x, double y, double z) {
        Transform3D frame = new Transform3D();
        frame.setTranslation(new Vector3d(x, y, z));
        return new ViewableGeomFeature(frame);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up from the runtime class so that fields declared in a superclass are found too.
        // The loop has no stop condition, so a name declared nowhere runs past Object to a null
        // class, which throws a NullPointerException.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
                // caller assigns the result.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    static boolean visible(Robot3D robot) {
        return armSwitch(robot).getChildMask().get(0);
    }

    static boolean cogVisible(RobotCanvas3DImpl canvas) throws ReflectiveOperationException {
        // Follows the private fields cog, visibilityDecorator and visibilitySwitch by name, so
        // renaming any of them breaks this helper at run time, not at compile time.
        Switch cogSwitch = field(field(field(canvas, "cog"), "visibilityDecorator"), "visibilitySwitch");
        // CHILD_NONE, which SetVisibilityDecorator sets to hide, counts as hidden.
        return cogSwitch.getWhichChild() == Switch.CHILD_ALL;
    }

    /**
     * The angle of the base joint, which turns the arm about Z.
     */
    static double baseJointAngle(Robot3D robot) {
        Transform3D transform = new Transform3D();
        ((TransformGroup) ((Group) armSwitch(robot).getChild(0)).getChild(0)).getTransform(transform);
        Matrix3d rotation = new Matrix3d();
        transform.getRotationScale(rotation);
        // For a rotation by θ about Z, m00 is cos θ and m10 is sin θ, so atan2 gives back θ in
        // (−π, π]; a base joint at 0.5 reads as 0.5.
        return Math.atan2(rotation.m10, rotation.m00);
    }

    private static Switch armSwitch(Robot3D robot) {
        // Relies on the robot's first child being a group that holds the arm switch as its first
        // child.
        return (Switch) ((Group) robot.getChild(0)).getChild(0);
    }

    /**
     * Counts update calls so that tests can see whether a canvas updates its shown elements every
     * frame. Its element type is null, and it returns a new empty group on each call.
     */
    static class CountingElement implements VisualizerElement {

        /**
         * Atomic because the Java 3D thread increments it while the test thread reads it.
         */
        final AtomicInteger updates = new AtomicInteger();

        @Override
        public VisualizerElementType getElementType() {
            return null;
        }

        @Override
        public Node getElementNode() {
            return new BranchGroup();
        }

        @Override
        public void update() {
            updates.incrementAndGet();
        }
    }
}
