/*
 * Checks each job the visualizer bundle does for its host, using the shared host from TestHost.
 * The jobs are service registration and Guice binding, canvas creation with and without 3D
 * rendering, drawing the robot and shadow from robot state, camera views, drag and zoom, the CoG
 * marker, shown elements, queued and per-frame work on the Java 3D thread, overlays and picking,
 * debug info, and the bundled icon. Most tests show a real canvas and wait, with a bound, for the
 * rendering thread to catch up, often by queuing empty on3d tasks so that work queued earlier has
 * run.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Primitive;
import com.ur.host.VisualizerExample;
import com.ur.injection.Binder;
import com.ur.injection.ServicesBinder;
import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.visualization.VisualizationProvider;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.appearance.impl.MetalRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.PositionRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.Robot3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.canvasbehavior.URCanvas3DFingerDragViewShifter;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.element.impl.DummyVisualizerElement;
import com.ur.polyscope.visualizer.element.impl.VisualizerElementAggregator;
import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.polyscope.visualizer.impl.Activator;
import com.ur.polyscope.visualizer.internal.resources.ImageResource;
import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;
import com.ur.polyscope.visualizer.j3dcomponents.PostRenderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.PickInfo;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * One test a job, through the bundle as the host joins it.
 */
public class VisualizerJobsTest extends TestHost {

    /**
     * Lets the test see that the host's own binding of FeaturesLookup is the one the host injector
     * returns.
     */
    public static class HostFeaturesLookup extends FeaturesLookup.Template {
    }

    @Test
    public void activatorRegistersTheServicesBinderThatBindsTheVisualizer() throws Exception {
        Activator activator = new Activator();
        activator.start(context);
        // A second start adds a second ServicesBinder to the one from TestHost's start; stopping
        // it removes only its own, leaving 1.
        assertEquals(2, context.getServiceReferences(ServicesBinder.class, null).size());
        activator.stop(context);
        assertEquals(1, context.getServiceReferences(ServicesBinder.class, null).size());

        // Without host bindings, the bundle supplies its dummy features lookup and a dummy
        // visualizer element.
        assertTrue(injector.getInstance(RobotCanvas3DFactory.class) instanceof RobotCanvas3DFactoryImpl);
        assertTrue(injector.getInstance(FeaturesLookup.class) instanceof DummyFeatureLookup);
        assertTrue(injector.getInstance(VisualizerFactory.class) instanceof VisualizerFactoryImpl);
        Set<VisualizerElement> elements = injector.getInstance(Key.get(new TypeLiteral<Set<VisualizerElement>>() {}));
        assertTrue(elements.iterator().next() instanceof DummyVisualizerElement);

        ServicesBinder servicesBinder = context.getService(context.getServiceReference(ServicesBinder.class));
        // Joins the bundle the way a host does: the bundle's binder first, then the host's own
        // FeaturesLookup.
        Injector hostInjector = Guice.createInjector(binder -> {
            servicesBinder.bind(new Binder(binder));
            new Binder(binder).bindClass(FeaturesLookup.class, HostFeaturesLookup.class);
        });
        assertTrue(hostInjector.getInstance(FeaturesLookup.class) instanceof HostFeaturesLookup);
    }

    @Test
    public void createCanvasGivesAMetalCanvasOrThePlaceholderWithout3DRendering() throws Exception {
        // Cast to the implementation to reach buildPositionRobot, which the interface lacks.
        RobotCanvas3DFactoryImpl canvasFactory = (RobotCanvas3DFactoryImpl) injector.getInstance(RobotCanvas3DFactory.class);
        Component canvas = visualizerFactory.createCanvas();
        assertTrue(canvasFactory.hasActualCanvas());
        assertTrue(field(canvas, "robotAppearance") instanceof MetalRobotAppearance);
        assertTrue(field(canvasFactory.buildPositionRobot(), "robotAppearance") instanceof PositionRobotAppearance);
        BranchGroup plainScene = field(canvasFactory.buildMetalRobot(), "scene");
        // The canvas from createCanvas is expected to hold exactly one more scene child than a
        // metal canvas built straight from the factory.
        assertEquals(plainScene.numChildren() + 1, ((BranchGroup) field(canvas, "scene")).numChildren());
        // The drag shifter hooks itself to the component in its constructor, so its presence among
        // the listeners shows it was built for this canvas.
        assertTrue(Arrays.stream(canvas.getMouseMotionListeners()).anyMatch(l -> l instanceof URCanvas3DFingerDragViewShifter));

        // The settings file turns rendering off, and the factory is expected to read it on each
        // call, so canvases made inside the body are placeholders.
        withSettings("enable3DRender=false", () -> {
            assertFalse(canvasFactory.hasActualCanvas());
            Component placeholder = visualizerFactory.createCanvas();
            assertTrue(placeholder instanceof EmptyRobotCanvas3D);
            assertEquals("3D Rendering disabled", ((JLabel) ((Container) placeholder).getComponent(0)).getText());
            assertFalse(canvasFactory.buildPositionRobot().isActualCanvas());
        });
    }

    @Test
    public void robotAndShadowAreDrawnFromRobotStateAndHiddenWithoutPositionData() throws Exception {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        Robot3D robot = field(canvas, "robot");
        Robot3D shadow = field(canvas, "shadowRobot");
        // No position data yet, because noPositionDataYet emptied the robot state before this
        // test.
        assertFalse(robot.getHasBeenDrawn());
        VisualizerExample.connectController(injector);
        // Checked right after connectController with no wait, so both robots are expected to be
        // drawn by the time it returns.
        assertTrue(robot.getHasBeenDrawn() && shadow.getHasBeenDrawn());
        assertTrue(visible(robot));
        // Drawing again on the Java 3D thread still leaves one child, so a redraw is expected to
        // replace the arm, not add to it.
        on3d(canvas, robot::drawRobot);
        assertEquals(1, robot.numChildren());

        canvas.setShadowRobotAttached(true);
        canvas.setShowCoG(true);
        // An empty RobotState carries no positions and must hide the robot, the shadow and the CoG
        // marker, even though the shadow was attached and the CoG shown just before.
        VisualizerExample.publish(new RobotState());
        assertFalse(visible(robot) || visible(shadow) || cogVisible(canvas));
    }

    @Test
    public void showRobotAndSetJointAngleVectorTurnTheJoints() throws Exception {
        RobotCanvas3DImpl canvas = drawnCanvas();
        Robot3D robot = field(canvas, "robot");
        visualizerFactory.showRobot(canvas, new JointPositionVector(0.5, 0, 0, 0, 0, 0));
        // showRobot needs a wait, but the setJointAngleVector result below is checked at once.
        waitFor(() -> Math.abs(baseJointAngle(robot) - 0.5) < 1e-6);
        canvas.setJointAngleVector(new JointPositionVector(-1, 0, 0, 0, 0, 0));
        assertEquals(-1, baseJointAngle(robot), 1e-6);
    }

    @Test
    public void shadowRobotShowsOtherJointsAndHidesWithoutThem() throws Exception {
        RobotCanvas3DImpl canvas = drawnCanvas();
        Robot3D robot = field(canvas, "robot");
        Robot3D shadow = field(canvas, "shadowRobot");
        // Two passes, one hiding with null and one with a NaN angle; each pass first shows the
        // shadow at 0.7, so the hiding is seen afresh.
        for (JointPositionVector hiding : new JointPositionVector[]{null, new JointPositionVector(Double.NaN, 0, 0, 0, 0, 0)}) {
            canvas.setShadowRobotJointAngleVector(new JointPositionVector(0.7, 0, 0, 0, 0, 0));
            assertTrue(visible(shadow));
            assertEquals(0.7, baseJointAngle(shadow), 1e-6);
            canvas.setShadowRobotJointAngleVector(hiding);
            assertFalse(visible(shadow));
        }
        // The last pass left the shadow hidden, yet attaching it and the robot is expected to make
        // both visible.
        canvas.setRobotAttached(false);
        assertFalse(visible(robot));
        canvas.setShadowRobotAttached(true);
        canvas.setRobotAttached(true);
        assertTrue(visible(robot) && visible(shadow));
    }

    @Test
    public void canvasShowsTheCameraViewOfItsFeature() {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        ViewableGeomFeature cameraView = injector.getInstance(FeaturesLookup.class).getFeatureContainer().getCameraView();
        assertEquals(cameraView, canvas.getViewableGeomFeature());
        waitForEye(canvas, cameraView);

        ViewableGeomFeature second = featureAt(1, 2, 0);
        // With transitions off, the eye is expected to reach the second feature's camera without
        // an animation in between.
        on3d(canvas, () -> {
            canvas.setTransitionEnabled(false);
            canvas.setViewableGeomFeature(second);
        });
        waitForEye(canvas, second);
        // updateCamera with another feature moves the eye there, though the canvas's feature stays
        // the second one.
        on3d(canvas, () -> canvas.updateCamera(cameraView));
        waitForEye(canvas, cameraView);
        // Once unset, the feature no longer moves the view when its camera changes.
        on3d(canvas, () -> {
            canvas.unsetViewableGeomFeature(second);
            second.zoom(0.5);
        });
        // Two empty tasks let the rendering thread go on past the zoom, so a subscription still in
        // force would have had time to move the eye.
        on3d(canvas, () -> {});
        on3d(canvas, () -> {});
        assertEquals(0, eye(canvas).distance(camera(cameraView)), 1e-3);
    }

    @Test
    public void dragTurnsTheCameraAroundItsFeature() {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        ViewableGeomFeature view = canvas.getViewableGeomFeature();
        Point3d before = camera(view);
        // Press at (100, 100), then drag to (150, 120). At 0.01 radians per pixel, the shifter
        // queues an azimuth change of −0.5 and an elevation change of +0.2, well inside the ±89°
        // clamp.
        dispatch(canvas, mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100), mouse(canvas, MouseEvent.MOUSE_DRAGGED, 150, 120));
        waitFor(() -> camera(view).distance(before) > 0.1);
        // A turn orbits the camera, so its distance from the origin stays the same to 1e-9.
        assertEquals(before.distance(new Point3d()), camera(view).distance(new Point3d()), 1e-9);
        waitForEye(canvas, view);
    }

    @Test
    public void zoomButtonsAreDrawnAndAClickZoomsTheCamera() throws Exception {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        visualizerFactory.showZoomControls(canvas, false);
        assertFalse(canvas.getJ3DComponents().iterator().hasNext());
        visualizerFactory.showZoomControls(canvas, true);
        // Turned on twice on purpose. The click below must still zoom by exactly 0.8, so a second
        // call must not add a second set of buttons.
        visualizerFactory.showZoomControls(canvas, true);
        ViewableGeomFeature view = canvas.getViewableGeomFeature();
        double distance = camera(view).distance(new Point3d());
        // Buttons span width − 50 to width − 11, so x = width − 30 hits the middle of each column;
        // y 20 falls in button 0 (10–49) and y 80 in button 1 (60–99).
        int x = canvas.getWidth() - 30;

        Point zoomInCorner = canvas.getLocationOnScreen();
        // A screen point inside the zoom-in button, clear of its outline and its plus, so it turns
        // white once the buttons have been painted.
        zoomInCorner.translate(x - 12, 14);
        // java.awt.Robot reads real screen pixels, so this test needs a display.
        Robot screen = new Robot();
        waitFor(() -> screen.getPixelColor(zoomInCorner.x, zoomInCorner.y).equals(Color.WHITE));

        dispatch(canvas, mouse(canvas, MouseEvent.MOUSE_CLICKED, x, 20));
        // One zoom-in multiplies the distance by 0.8.
        waitFor(() -> Math.abs(camera(view).distance(new Point3d()) - 0.8 * distance) < 1e-9);
        waitForEye(canvas, view);
        dispatch(canvas, mouse(canvas, MouseEvent.MOUSE_CLICKED, x, 80));
        // Zoom-out divides by 0.8, so the distance returns to where it started.
        waitFor(() -> Math.abs(camera(view).distance(new Point3d()) - distance) < 1e-9);
    }

    @Test
    public void cogMarkerShowsMovesAndResizes() throws Exception {
        RobotCanvas3DImpl canvas = drawnCanvas();
        COGVisualization cog = field(canvas, "cog");
        visualizerFactory.showCoG(canvas, true);
        // The rotation vector (0, 0, π/2) is a quarter turn about Z, which is why the expected
        // transform is rotZ(π/2) with translation (0.1, 0.2, 0.3).
        visualizerFactory.updateCoG(canvas, new Pose6d(0.1, 0.2, 0.3, 0, 0, Math.PI / 2));
        visualizerFactory.updateCoGDimensions(canvas, new Length(0.2), new Length(0.4), new Length(0.6));
        // The debug-info test shows updateCoG queues work, so one empty task after these calls
        // waits until they have run.
        on3d(canvas, () -> {});

        assertTrue(cogVisible(canvas));
        Transform3D pose = new Transform3D();
        ((TransformGroup) field(cog, "positionTransformGroup")).getTransform(pose);
        Transform3D expected = new Transform3D();
        expected.rotZ(Math.PI / 2);
        expected.setTranslation(new Vector3d(0.1, 0.2, 0.3));
        assertTrue(pose.epsilonEquals(expected, 1e-9));
        Box box = field(cog, "box");
        // Box reports half extents, so a height of 0.6 gives a Z dimension of 0.3 and a width of
        // 0.4 a Y dimension of 0.2.
        assertEquals(0.3, box.getZdimension(), 1e-6);
        assertEquals(0.2, box.getYdimension(), 1e-6);

        visualizerFactory.showCoG(canvas, false);
        on3d(canvas, () -> {});
        assertFalse(cogVisible(canvas));
    }

    @Test
    public void shownElementsAreReplacedAndUpdatedEveryFrameBetweenEnterAndExit() throws Exception {
        RobotCanvas3DImpl canvas = drawnCanvas();
        CountingElement element = new CountingElement();
        canvas.showDynamicElements(List.of(element));
        waitFor(() -> element.updates.get() > 2);
        // exit must stop the per-frame updates, and enter must resume them.
        canvas.exit();
        assertStopped(canvas, element.updates);
        canvas.enter();
        int resumed = element.updates.get();
        waitFor(() -> element.updates.get() > resumed + 2);

        BranchGroup scene = field(canvas, "scene");
        int children = scene.numChildren();
        // Showing static elements is expected to leave the scene's child count unchanged while
        // stopping the dynamic element's updates.
        visualizerFactory.showStaticElements(canvas, VisualizerElementType.TCP);
        assertEquals(children, scene.numChildren());
        assertStopped(canvas, element.updates);
        // Passing both kinds at once brings the dynamic element's updates back.
        canvas.showElements(List.of(VisualizerElementType.TCP), List.of(element));
        int shown = element.updates.get();
        waitFor(() -> element.updates.get() > shown + 2);
    }

    private static void assertStopped(RobotCanvas3DImpl canvas, AtomicInteger counter) {
        // The first empty task lets any update already under way finish before the count is read;
        // the two after it give frames in which a still-running update would have raised it.
        on3d(canvas, () -> {});
        int stopped = counter.get();
        on3d(canvas, () -> {});
        on3d(canvas, () -> {});
        assertEquals(stopped, counter.get());
    }

    @Test
    public void queuedWorkRunsOnceOnTheJava3DThreadUntilTheCanvasIsHidden() throws Exception {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        List<String> threads = new CopyOnWriteArrayList<>();
        on3d(canvas, () -> threads.add(Thread.currentThread().getName()));
        assertEquals(1, threads.size());
        // Java 3D names its behaviour scheduler thread with this prefix.
        assertTrue(threads.get(0).startsWith("J3D-BehaviorScheduler"));

        CountDownLatch release = new CountDownLatch(1);
        // This task blocks the Java 3D thread, so the task after it stays queued and
        // hasRunnablesQueued must be true until the latch is released.
        canvas.addQueue(() -> {
            try {
                // Bounded so a failing test can't hold the Java 3D thread forever.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        canvas.addQueue(() -> {});
        assertTrue(canvas.hasRunnablesQueued());
        release.countDown();
        waitFor(() -> !canvas.hasRunnablesQueued());

        AtomicInteger frames = new AtomicInteger();
        canvas.alwaysRun(frames::incrementAndGet);
        waitFor(() -> frames.get() > 2);
        canvas.clearAlwaysRun();
        assertStopped(canvas, frames);

        // Hiding through the feature hides the component, and a task queued while hidden must be
        // dropped: after the canvas is shown and the queue drained, threads still holds only the
        // first entry.
        canvas.setVisible(canvas.getViewableGeomFeature(), false);
        assertFalse(canvas.isVisible());
        canvas.addQueue(() -> threads.add("hidden"));
        assertFalse(canvas.hasRunnablesQueued());
        canvas.setVisible(true);
        on3d(canvas, () -> {});
        assertEquals(1, threads.size());
    }

    /**
     * Counts paints and records every event, to check that the canvas hands both to its overlay
     * components.
     */
    static class Overlay implements J3DComponent, PostRenderer {

        final AtomicInteger renders = new AtomicInteger();
        final List<AWTEvent> events = new CopyOnWriteArrayList<>();

        @Override
        public void dispatchEvent(AWTEvent event) {
            events.add(event);
        }

        @Override
        public void render(Graphics2D graphics) {
            renders.incrementAndGet();
        }
    }

    @Test
    public void overlayComponentsDrawAndGetMouseEventsAndPickingFindsSceneNodes() {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        Overlay overlay = new Overlay();
        canvas.addJ3DComponent(overlay);
        // Identity, not equals: the canvas must keep the very object it was given.
        assertTrue(canvas.getJ3DComponents().iterator().next() == overlay);
        waitFor(() -> overlay.renders.get() > 0);
        dispatch(canvas, mouse(canvas, MouseEvent.MOUSE_PRESSED, 5, 5));
        assertEquals(MouseEvent.MOUSE_PRESSED, overlay.events.get(0).getID());

        BranchGroup node = new BranchGroup();
        // The picking flag makes the box's geometry pickable, which pickClosest relies on.
        Box box = new Box(0.3f, 0.3f, 0.3f, Primitive.ENABLE_GEOMETRY_PICKING, null);
        node.addChild(box);
        canvas.addNodeToScene(node);
        MouseEvent centre = mouse(canvas, MouseEvent.MOUSE_CLICKED, canvas.getWidth() / 2, canvas.getHeight() / 2);
        waitFor(() -> {
            PickInfo picked = canvas.pickClosest(centre);
            // A Box is built from six Shape3D faces, indices 0 to 5, and the pick may land on any
            // of them.
            return picked != null && IntStream.range(0, 6).anyMatch(face -> box.getShape(face) == picked.getNode());
        });
    }

    @Test
    public void debugInfoNamesTheCanvasAndTheDebugFactoryKeepsItsCanvases() throws Exception {
        RobotCanvas3DImpl canvas = show(visualizerFactory.createCanvas());
        visualizerFactory.setDebugName(canvas, "left");
        visualizerFactory.updateCoG(canvas, new Pose6d());
        String info = canvas.getDebugInfo();
        // The info must name the canvas first and list queued work by class with counts; the
        // updateCoG call just before must show as one UpdateCoGGraphicsRunnable.
        assertTrue(info, info.startsWith("Name: left. Child count: ") && info.contains("Visible: true")
                && info.contains("UpdateCoGGraphicsRunnable=1"));

        withSettings("enable3DCanvasDebug=true", () -> {
            // Built by hand inside the settings body, so the factory reads
            // enable3DCanvasDebug=true.
            RobotCanvas3DFactoryImpl debugging = new RobotCanvas3DFactoryImpl(injector.getInstance(FeaturesLookup.class),
                    injector.getInstance(VisualizationProvider.class), injector.getInstance(RobotIdentificationProvider.class),
                    injector.getInstance(ConfigurationState.class), injector.getProvider(VisualizerElementAggregator.class));
            RobotCanvas3D built = debugging.buildMetalRobot();
            // The debug set is expected to hold exactly the canvas just built.
            assertEquals(Set.of(built), Set.copyOf((Set<?>) field(debugging, "debug")));
            // Debug mode is expected to start a thread named Canvas Debug.
            assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Canvas Debug")));
        });
    }

    @Test
    public void dummyIconComesFromTheBundle() throws Exception {
        Icon icon = ImageResource.dummy();
        assertEquals(16, icon.getIconWidth());
        assertEquals(ImageResource.class.getResource("/images/icons/dummy.png"), ImageResource.asResource(icon));

        // No parent, so this loader defines its own copy of ImageResource from the same code
        // location, but its getResource hides every image.
        ClassLoader bundleWithoutImages = new URLClassLoader(new URL[]{ImageResource.class.getProtectionDomain().getCodeSource().getLocation()}, null) {
            @Override
            public URL getResource(String name) {
                // Class.getResource strips the leading slash before asking the loader, so the
                // prefix is matched without one.
                return name.startsWith("images/") ? null : super.getResource(name);
            }
        };
        // Called by reflection because this copy is a different class from the test's
        // ImageResource.
        Icon empty = (Icon) bundleWithoutImages.loadClass(ImageResource.class.getName()).getMethod("dummy").invoke(null);
        // With its image missing, the icon is expected to report a width of −1 rather than throw.
        assertEquals(-1, empty.getIconWidth());
    }
}
