/*
 * Draws a Java 3D scene of a robot, a shadow robot, a centre-of-gravity marker and visualizer
 * elements in one scene graph. The constructor builds that scene graph through init. Robot-state
 * events are applied on the Swing thread: they set visibility and draw the robot graphics once
 * position and configuration data exist. Scene changes are meant to run on the Java 3D behavior
 * thread, either as runnables passed to addQueue or alwaysRun (which feed an UpdateQueueBehavior)
 * or through setters that log once per method when called from another thread. Each model part is
 * shown only when robotVisible and that part's own flag are both true. Mouse events and
 * post-render 2D drawing are passed on to the registered J3D components.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.sun.j3d.utils.pickfast.PickCanvas;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.polyscope.robot.configuration.visualization.VisualizationProvider;
import com.ur.polyscope.robot.configuration.visualization.VisualizationType;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.appearance.impl.AbstractRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.Robot3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.element.impl.VisualizerElementAggregator;
import com.ur.polyscope.visualizer.element.impl.VisualizerElementRunnable;
import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;
import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;
import com.ur.polyscope.visualizer.j3dcomponents.PostRenderer;
import com.ur.swing.SwingUtil;
import com.ur.util.Waiting;
import com.ur.util.event.EventNotificationService;
import com.ur.util.logging.Log;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

public final class RobotCanvas3DImpl extends Canvas3D implements RobotCanvas3D, RobotStateListener {
	/**
	 * Passed to the view in milliseconds, so rendering is capped at about 20 frames per second
	 * (1000 / 50).
	 */
	private static final long MINIMUM_FRAME_CYCLE_TIME = 50;
	/**
	 * Any thread whose name starts with this prefix counts as the Java 3D behavior thread in
	 * isNotRunningOn3dThread.
	 */
	private static final String J3D_THREAD_NAME = "J3D-BehaviorScheduler";
	/**
	 * Resolved once when the class loads and shared by every instance through the Canvas3D
	 * constructor.
	 */
	private final static GraphicsConfiguration graphicsConfiguration = SimpleUniverse.getPreferredConfiguration();
	private RobotIdentificationProvider robotIdentificationProvider;
	private ConfigurationState configurationState;
	private final AbstractRobotAppearance robotAppearance;
	private final VisualizerElementAggregator visualizerElementAggregator;
	private final Robot3D robot;
	private final COGVisualization cog;
	/**
	 * Second robot model built with the shadow appearance, shown only while shadowRobotAttached
	 * and robotVisible both hold.
	 */
	private final Robot3D shadowRobot;

	/**
	 * Guards preSetVisible between setVisible and addQueue.
	 */
	private final Object visibleMutex = new Object();
	/**
	 * Overlays that receive the forwarded mouse events and draw in postRender; as a set, each
	 * component is held at most once.
	 */
	private final Set<J3DComponent> components = new HashSet<>();

	private BranchGroup scene;
	private PickCanvas pickCanvas;
	private RobotTypeIdentifier currentlyDrawnId;
	/**
	 * robotVisible follows whether position data has arrived, while the attach and showCoG flags
	 * record what callers asked for; each part's visibility is recomputed from both.
	 */
	private boolean robotVisible = true;
	private boolean robotAttached = true;
	private boolean showCoG = false;
	private boolean shadowRobotAttached = false;
	/**
	 * Camera transition duration in milliseconds; setTransitionTime takes seconds and converts.
	 */
	private int transition_time = 800;

	private ViewableGeomFeature viewableGeomFeature;
	/**
	 * Set when the robot is first drawn with no view feature present, so the next feature set in
	 * setViewableGeomFeature gets resetView once.
	 */
	private boolean viewFeatureNeedsToBeReset = false;
	private UpdateQueueBehavior updateBehaviorQueue;
	/**
	 * Last value passed to setVisible; while false, addQueue drops runnables.
	 */
	private boolean preSetVisible = false;
	private UpdateTransitionBehavior updateTransitionBehavior;
	private FeaturesLookup featuresLookup;
	private String debugName;
	private RobotCanvas3dMetrics metrics = new RobotCanvas3dMetrics();
	/**
	 * Methods already reported by checkIfUpdatingOnNon3dThread, so each is logged at most once per
	 * canvas.
	 */
	private List<String> callingMethodNameList = new ArrayList<String>();
	/**
	 * Kept so removeExistingElementVisualization can detach the current element's node.
	 */
	private Node shownElementNodes;
	private VisualizerElement element;
	/**
	 * Runnable registered through alwaysRun for the current element, kept so it can be removed
	 * later.
	 */
	private Runnable alwaysRunVisualizers;

	public RobotCanvas3DImpl(FeaturesLookup featuresLookup, VisualizationProvider visualizationProvider, RobotIdentificationProvider robotIdentificationProvider, ConfigurationState configurationState, AbstractRobotAppearance robotAppearance,
			VisualizerElementAggregator visualizerElementAggregator) {

		// Both robots and the CoG marker are created before init because createSceneGraph adds
		// them as children, and robot-state events are registered last so they start only after
		// the scene exists.
		super(graphicsConfiguration);
		this.featuresLookup = featuresLookup;
		this.robotIdentificationProvider = robotIdentificationProvider;
		this.configurationState = configurationState;
		this.robotAppearance = robotAppearance;
		this.visualizerElementAggregator = visualizerElementAggregator;
		robot = new Robot3D(robotAppearance, VisualizationType.REAL, visualizationProvider);
		cog = new COGVisualization();

		AbstractRobotAppearance shadowRobotAppearance;
		try {
			// The shadow appearance is a new instance of the same appearance class, which
			// therefore needs a no-argument constructor; its metal appearance is swapped for its
			// shadow appearance. Any failure aborts construction with an unchecked exception.
			shadowRobotAppearance = robotAppearance.getClass().newInstance();
			shadowRobotAppearance.metalApp = shadowRobotAppearance.shadowApp;
		} catch (Exception e) {
			throw new RuntimeException("Could not create shadow robot appearance", e);
		}
		shadowRobot = new Robot3D(shadowRobotAppearance, VisualizationType.SHADOW, visualizationProvider);
		init();
		bindComponentListeners();
		EventNotificationService.register(this, RobotStateListener.class, this);

	}

	@Override
	public void addNodeToScene(Node node) {
		// Works on the compiled, live scene only because createSceneGraph set
		// ALLOW_CHILDREN_EXTEND.
		scene.addChild(node);
	}

	private void bindComponentListeners() {
		ComponentsEventForwardingMouseListener listener = new ComponentsEventForwardingMouseListener();
		this.addMouseListener(listener);
		this.addMouseMotionListener(listener);
	}

	public void init() {
		// Calls the Canvas3D method directly, because this class's override would use
		// updateBehaviorQueue before createSceneGraph creates it.
		super.setVisible(false);
		this.setDoubleBufferEnable(true);

		SimpleUniverse simpleU = new SimpleUniverse(this);

		simpleU.getViewer().getView().setMinimumFrameCycleTime(MINIMUM_FRAME_CYCLE_TIME);

		// The graph is compiled inside createSceneGraph before it is added to the universe.
		scene = createSceneGraph(simpleU);
		simpleU.addBranchGraph(scene);
		this.robotAppearance.addHeadLight(simpleU.getViewingPlatform());

	}
	public ViewableGeomFeature getViewableGeomFeature(){
		return viewableGeomFeature;
	}
	public void setViewableGeomFeature(ViewableGeomFeature vgf) {

		// vgf must not be null, because every path below dereferences it. If position data exists,
		// the robot is drawn (with the default type when none is specified), and visibility is
		// synced to that data.
		checkIfUpdatingOnNon3dThread();

		if (RobotState.getLatestRobotState().hasReceivedPositionData) {
			RobotTypeIdentifier typeToDraw = robotIdentificationProvider.get().getRobotTypeId();
			if (!robotIdentificationProvider.get().isRobotTypeSpecified())
				typeToDraw = robotIdentificationProvider.getDefaultRobotTypeId();

			initializeRobotGraphics(typeToDraw);

		}

		setRobotVisible(RobotState.getLatestRobotState().hasReceivedPositionData);

		// Reference comparison: passing the current feature again skips the reset and the
		// recalculation but still subscribes below.
		if (vgf != viewableGeomFeature) {

			if (viewableGeomFeature != null)
				viewableGeomFeature.removeThisReferenceToBeUpdated();

			viewableGeomFeature = vgf;

			// Consumes the reset that initializeRobotGraphics requested when no feature was
			// present at draw time.
			if (viewFeatureNeedsToBeReset) {

				viewableGeomFeature.resetView();
				viewFeatureNeedsToBeReset = false;
			}
			viewableGeomFeature.recalculateTransform();

		}

		viewableGeomFeature.setViewSubscriber(this);

	}
	public void setTransitionEnabled(boolean enabled) {
		checkIfUpdatingOnNon3dThread();
		this.updateTransitionBehavior.setTransitionEnabled(enabled);
	}
	public void unsetViewableGeomFeature(ViewableGeomFeature vgf) {

		checkIfUpdatingOnNon3dThread();

		// The current field is left set, so setting the same feature again later skips
		// recalculateTransform.
		if (viewableGeomFeature != vgf) {

			Log.trace("Unsetting ViewableGeomFeature that is not the current feature selected.");
			if (vgf != null)
				vgf.removeThisReferenceToBeUpdated();
		}

		if (viewableGeomFeature != null)
			viewableGeomFeature.removeThisReferenceToBeUpdated();

	}

	public void setTransitionTime(float timeInSeconds) {
		// Only values strictly between 0.01 and 100 seconds are applied; others are ignored
		// without notice. For example, 1.5 becomes 1500 ms.
		if ((timeInSeconds > .01) && (timeInSeconds < 100)) {
			transition_time = (int) (timeInSeconds * 1000);
			updateTransitionBehavior.setTransitionTime(transition_time);
		}
	}

	private BranchGroup createSceneGraph(SimpleUniverse simpleUniverse) {
		BranchGroup bg = new BranchGroup();
		// These capabilities let nodes be added and removed after the graph is compiled and live.
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

		// BoundsLocal is the entire size of viewable scene.
		final BoundingSphere boundsLocal = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 400.0);

		Background background = new Background(robotAppearance.backgroundColor);
		background.setApplicationBounds(boundsLocal);
		bg.addChild(background);

		TransformGroup transformgroup = new TransformGroup();
		robotAppearance.addLights(transformgroup);
		bg.addChild(transformgroup);

		bg.addChild(robot);
		bg.addChild(cog.getElementNode());
		bg.addChild(shadowRobot);

		updateBehaviorQueue = new UpdateQueueBehavior(this);
		updateBehaviorQueue.setSchedulingBounds(boundsLocal);
		// Animates the view platform transform, which is how updateCamera moves the camera over
		// transition_time.
		updateTransitionBehavior = new UpdateTransitionBehavior(simpleUniverse.getViewingPlatform().getViewPlatformTransform(), transition_time);
		updateTransitionBehavior.setSchedulingBounds(boundsLocal);
		bg.addChild(updateBehaviorQueue);
		bg.addChild(updateTransitionBehavior);

		// Picking is set up before compile; geometry mode with a 2-pixel tolerance hits shapes
		// near the cursor.
		pickCanvas = new PickCanvas(this, bg);
		pickCanvas.setMode(PickInfo.PICK_GEOMETRY);
		pickCanvas.setTolerance(2.0f);
		bg.compile();

		return bg;
	}

	public void setJointAngleVector(JointPositionVector jointPositionVector) {
		checkIfUpdatingOnNon3dThread();
		robot.setJointPositions(jointPositionVector);
	}

	public void setShadowRobotJointAngleVector(JointPositionVector jointPositionVector) {
		checkIfUpdatingOnNon3dThread();

		// A null or undefined vector hides the shadow robot and leaves its last joint positions in
		// place.
		if ((jointPositionVector == null) || jointPositionVector.isUndefined()) {
			setShadowRobotAttached(false);
		} else {
			setShadowRobotAttached(true);
			shadowRobot.setJointPositions(jointPositionVector);
		}
	}

	public void setShadowRobotAttached(boolean attach) {
		checkIfUpdatingOnNon3dThread();
		shadowRobot.setVisible(attach && robotVisible);
		shadowRobotAttached = attach;
	}

	public void setRobotAttached(boolean attach) {
		checkIfUpdatingOnNon3dThread();
		robot.setVisible(attach && robotVisible);
		robotAttached = attach;
	}

	public void updateCamera(ViewableGeomFeature view) {
		checkIfUpdatingOnNon3dThread();
		updateTransitionBehavior.setTargetTransform(view);
	}

	public void updateRobotState(RobotState robotState) {
		// Blocks the caller until the Swing event thread has applied the state; visibility always
		// follows hasReceivedPositionData.
		SwingUtil.invokeAndWait(new Runnable() {

			@Override
			public void run() {

				setRobotVisible(robotState.hasReceivedPositionData);

				// Drawing waits until both configuration data and position data have arrived and
				// the robot type is specified.
				if (configurationState.configurationDataNotReceivedFromController())
					return;

				if (!robotState.hasReceivedPositionData)
					return;

				RobotIdentification robotIdentification = robotIdentificationProvider.get();
				RobotTypeIdentifier robotTypeId = robotIdentification.getRobotTypeId();
				if ((robotIdentification.isRobotTypeSpecified()) && (robotTypeId != currentlyDrawnId)) {

					initializeRobotGraphics(robotTypeId);
				}
			}
		});
	}

	private void initializeRobotGraphics(RobotTypeIdentifier typeToDraw) {
		// Draws only the first time; later calls return with no change. The view is reset now if a
		// feature exists, or else flagged for the next setViewableGeomFeature.
		if (!robot.getHasBeenDrawn()) {
			// Attaches elements that showElements stored before the robot was drawn.
			addVisualizationElements();
			robot.drawRobot();
			shadowRobot.drawRobot();
			currentlyDrawnId = typeToDraw;
			viewFeatureNeedsToBeReset = true;
			if (viewableGeomFeature != null) {
				viewableGeomFeature.resetView();
				viewFeatureNeedsToBeReset = false;

			}
		}

	}

	private void setRobotVisible(boolean robotVisible) {
		// The flag is stored so later attach and showCoG calls can combine with it.
		this.robotVisible = robotVisible;
		robot.setVisible(robotVisible && robotAttached);
		cog.setVisible(robotVisible && showCoG);
		shadowRobot.setVisible(robotVisible && shadowRobotAttached);
	}

	@Override
	public void addQueue(Runnable runnable) {
		synchronized (visibleMutex) {
			// Runnables are dropped rather than buffered until the queue exists and the canvas has
			// been set visible; each accepted runnable is counted by class in metrics.
			if ((updateBehaviorQueue != null) && preSetVisible) {
				metrics.addRunnable(runnable.getClass());
				updateBehaviorQueue.addQueue(runnable);
			}
		}
	}

	@Override
	public void alwaysRun(Runnable runnable) {
		updateBehaviorQueue.addAlwaysRun(runnable);
	}

	public void clearAlwaysRun() {
		updateBehaviorQueue.clearAlwaysRun();
		// Also clears the element runnable reference, so enter registers a fresh one.
		alwaysRunVisualizers = null;

	}

	public boolean hasRunnablesQueued() {
		return !updateBehaviorQueue.isEmpty();
	}

	@Override
	public void setVisible(boolean b) {
		// Uses the feature container's camera view as the feature to bind.
		setVisible(featuresLookup.getFeatureContainer().getCameraView(), b);
	}

	public void setVisible(ViewableGeomFeature vgf, boolean visible) {

		synchronized (visibleMutex) {

			// Written under the lock so addQueue starts or stops accepting work together with this
			// call.
			preSetVisible = visible;
		}

		if (preSetVisible) {

			super.setVisible(true);

			if (vgf != null)
				setViewableGeomFeature(vgf);

		} else {
			// Pauses once for 100 ms when work is still queued; anything still queued after that
			// pause is not waited for.
			if (!updateBehaviorQueue.isEmpty()) {
				Waiting.pause(100, TimeUnit.MILLISECONDS);
			}

			unsetViewableGeomFeature(vgf);
			super.setVisible(false);

		}
	}

	@Override
	public void postRender() {
		super.postRender();

		// Runs after Java 3D renders each frame. Every registered component is expected to
		// implement PostRenderer and draws on the 2D overlay, and flush(false) pushes the drawing
		// without waiting.
		for (PostRenderer postRenderer : (Set<PostRenderer>) (Set) components) {
			postRenderer.render(getGraphics2D());
		}

		getGraphics2D().flush(false);
	}

	@Override
	public void addJ3DComponent(J3DComponent component) {
		components.add(component);
	}

	public Iterable<J3DComponent> getJ3DComponents() {
		return components;
	}

	public PickInfo pickClosest(MouseEvent mouseEvent) {
		// Returns the geometry closest to the viewer under the mouse point, or null when nothing
		// is hit.
		pickCanvas.setShapeLocation(mouseEvent);
		return pickCanvas.pickClosest();
	}

	/**
	 * Forwards every mouse and motion event unchanged to all components in HashSet order, which is
	 * unspecified.
	 */
	private final class ComponentsEventForwardingMouseListener implements MouseListener, MouseMotionListener {
		@Override
		public void mouseReleased(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			handleEvents(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			handleEvents(e);
		}

		private void handleEvents(MouseEvent e) {
			for (J3DComponent each : components) each.dispatchEvent(e);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public boolean isActualCanvas() {
		return true;
	}

	@Override
	public void setDebugName(String debugName) {
		this.debugName = debugName;
		// The component name is replaced only when one is already set.
		if (getName() != null)
			setName(debugName);
	}

	public String getDebugName() {
		return debugName;
	}

	@Override
	public String getDebugInfo() {
		// Walks the whole scene graph on every call to count the nodes.
		return "Name: " + debugName + ". Child count: " + countChildrenRecursive() + ". Visible: " + isVisible() + " Metrics: " + metrics.getDebug();
	}

	@Override
	public void updateCoG(Pose6d cogInBaseCoordinates) {
		checkIfUpdatingOnNon3dThread();
		cog.setPosition(cogInBaseCoordinates);
	}

	@Override
	public void updateCoGDimensions(Length length, Length width, Length height) {
		checkIfUpdatingOnNon3dThread();
		// Each Length is narrowed from double to float for the marker.
		cog.updateDimensions((float) length.asDouble(), (float) width.asDouble(), (float) height.asDouble());
	}

	@Override
	public void setShowCoG(boolean showCoG) {
		checkIfUpdatingOnNon3dThread();
		cog.setVisible(showCoG && robotVisible);
		this.showCoG = showCoG;
	}

	/**
	 * Counts every node plus all descendants of groups; for example, a group holding two shapes
	 * counts as 3.
	 */
	private int countChildrenRecursive(Enumeration e) {
		int count = 0;

		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			count++;
			if (o instanceof Group) {
				count += countChildrenRecursive(((Group) o).getAllChildren());
			}
		}

		return count;
	}

	private int countChildrenRecursive() {
		return countChildrenRecursive(scene.getAllChildren());
	}

	private void checkIfUpdatingOnNon3dThread() {
		// Only logs; the update still runs on the calling thread.
		if (isNotRunningOn3dThread()) {
			if (hasNotLoggedForMethod()) {
				logWrongUseOf3dMethod();
			}
		}
	}

	private boolean isNotRunningOn3dThread() {
		return !Thread.currentThread().getName().startsWith(J3D_THREAD_NAME);
	}

	private boolean hasNotLoggedForMethod() {
		return !callingMethodNameList.contains(getMethodName());
	}

	private void logWrongUseOf3dMethod() {
		String callingMethodName = getMethodName();
		callingMethodNameList.add(callingMethodName);
		Log.debug("Updating " + this.getDebugName() + " using method " + callingMethodName);
	}

	// Stack index 4 is the method that called checkIfUpdatingOnNon3dThread
	private String getMethodName() {
		// Frames 0 to 3 are getStackTrace, this method, hasNotLoggedForMethod or
		// logWrongUseOf3dMethod, and checkIfUpdatingOnNon3dThread, so the index holds only through
		// that call chain.
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}

	public void showDynamicElements(Collection<VisualizerElement> dynamicElements) {
		showElements(null, dynamicElements);

	}

	@Override
	public void showStaticElements(Collection<VisualizerElementType> staticElements) {
		showElements(staticElements, null);
	}

	public void showElements(Collection<VisualizerElementType> staticElements, Collection<VisualizerElement> dynamicElements) {
		// Replaces the shown elements with a build from both collections; the wrappers pass null
		// for the unused one. Before the robot is drawn, the result is only stored.
		removeExistingElementVisualization();
		element = visualizerElementAggregator.buildElements(staticElements, dynamicElements);

		if (robot.getHasBeenDrawn())
			addVisualizationElements();
	}

	private void addVisualizationElements() {

		if (element != null) {
			shownElementNodes = element.getElementNode();
			scene.addChild(shownElementNodes);
			// The runnable is registered through alwaysRun and kept so it can be removed later.
			alwaysRunVisualizers = new VisualizerElementRunnable(element);
			alwaysRun(alwaysRunVisualizers);
		}
	}

	private void removeExistingElementVisualization() {
		if (alwaysRunVisualizers != null) {
			updateBehaviorQueue.removeAlwaysRun(alwaysRunVisualizers);
			alwaysRunVisualizers = null;
		}

		// The parent check skips removal for a node that is no longer attached.
		if (shownElementNodes != null && shownElementNodes.getParent() != null) {
			scene.removeChild(shownElementNodes);
			shownElementNodes = null;
		}
	}

	UpdateQueueBehavior getUpdateBehaviorQueue() {
		return updateBehaviorQueue;
	}

	public void enter() {
		// Replaces any registered element runnable with a fresh one, so only one runs; this does
		// nothing until the robot has been drawn.
		if (robot.getHasBeenDrawn()) {
			if (alwaysRunVisualizers != null)
				updateBehaviorQueue.removeAlwaysRun(alwaysRunVisualizers);
			alwaysRunVisualizers = new VisualizerElementRunnable(element);
			alwaysRun(alwaysRunVisualizers);
		}

	}

	public void exit() {
		// clearAlwaysRun removes every always-run runnable, not only the element's, but it runs
		// only when an element runnable is registered.
		if (alwaysRunVisualizers != null) {
			clearAlwaysRun();
		}

	}
}
