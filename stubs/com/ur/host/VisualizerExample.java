package com.ur.host;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ur.injection.Binder;
import com.ur.injection.ServicesBinder;
import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.impl.Activator;
import com.ur.util.event.EventNotificationService;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the host program: the README's start. It loads the visualizer bundle in an
 * embedded OSGi framework, binds its services into a Guice injector, shows a canvas in a window
 * and plays the robot controller, sending its state and moving the arm about 20 times a second.
 */
public class VisualizerExample {

    public static void main(String[] args) throws Exception {
        Framework framework = startFramework();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        Injector injector = createInjector(context);

        VisualizerFactory visualizerFactory = injector.getInstance(VisualizerFactory.class);
        Component canvas = visualizerFactory.createCanvas();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Robot visualizer");
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    try {
                        activator.stop(context);
                        framework.stop();
                        framework.waitForStop(5000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.exit(0);
                }
            });
            frame.add(canvas);
            frame.setSize(1000, 800);
            frame.setVisible(true);
        });
        canvas.setVisible(true);

        visualizerFactory.setDebugName(canvas, "example");
        visualizerFactory.showZoomControls(canvas, true);
        visualizerFactory.showStaticElements(canvas, VisualizerElementType.TCP);
        visualizerFactory.showCoG(canvas, true);
        visualizerFactory.updateCoG(canvas, new Pose6d(0.3, -0.3, 0.2, 0, 0, 0.5));
        visualizerFactory.updateCoGDimensions(canvas, new Length(0.2), new Length(0.1), new Length(0.3));

        connectController(injector);
        ScheduledExecutorService controller = Executors.newSingleThreadScheduledExecutor();
        long start = System.currentTimeMillis();
        controller.scheduleAtFixedRate(() -> {
            // The controller streams its state; the host hands each one on.
            publish(RobotState.getLatestRobotState());
            double t = (System.currentTimeMillis() - start) / 1000.0;
            visualizerFactory.showRobot(canvas, new JointPositionVector(
                    t * 0.5, -0.6 + 0.5 * Math.sin(t), 1.2 + 0.6 * Math.sin(t * 0.7), 0.5 * Math.sin(t * 1.3), t, 0));
        }, 0, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * An OSGi framework with its storage in a new temporary folder.
     */
    public static Framework startFramework() throws Exception {
        Framework framework = new Felix(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("visualizer-osgi").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        return framework;
    }

    /**
     * The host's injector, with the ServicesBinder that the bundle registered.
     */
    public static Injector createInjector(BundleContext context) {
        ServicesBinder servicesBinder = context.getService(context.getServiceReference(ServicesBinder.class));
        return Guice.createInjector(binder -> servicesBinder.bind(new Binder(binder)));
    }

    /**
     * What the host does once the controller is connected: the configuration is received, the
     * robot type identified and a robot state with position data delivered.
     */
    public static void connectController(Injector injector) {
        injector.getInstance(ConfigurationState.class).setConfigurationDataReceived();
        injector.getInstance(RobotIdentificationProvider.class).setIdentifiedRobotType(new RobotTypeIdentifier("six-joint arm"));
        RobotState robotState = new RobotState();
        robotState.hasReceivedPositionData = true;
        publish(robotState);
    }

    public static void publish(RobotState robotState) {
        RobotState.setLatestRobotState(robotState);
        EventNotificationService.deliver(RobotStateListener.class, listener -> listener.updateRobotState(robotState));
    }
}
