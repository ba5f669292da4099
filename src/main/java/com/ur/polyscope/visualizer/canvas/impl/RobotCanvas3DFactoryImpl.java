/*
 * Singleton that builds robot canvases: a RobotCanvas3DImpl with the shared injected services, a
 * new appearance and a fresh VisualizerElementAggregator, or an EmptyRobotCanvas3D when the 3D
 * render setting is off. The render setting is read on every build, but the debug setting only
 * once, in the constructor. With debug on, every built canvas is kept in a set and a timer logs
 * each one's debug info once a minute.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.visualization.VisualizationProvider;
import com.ur.polyscope.visualizer.appearance.impl.AbstractRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.MetalRobotAppearance;
import com.ur.polyscope.visualizer.appearance.impl.PositionRobotAppearance;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.element.impl.VisualizerElementAggregator;
import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;
import com.ur.util.logging.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class RobotCanvas3DFactoryImpl implements RobotCanvas3DFactory {

    private final FeaturesLookup featuresLookup;
    private final VisualizationProvider visualizationProvider;
    private final RobotIdentificationProvider robotIdentificationProvider;
    private final ConfigurationState configurationState;
    private final Provider<VisualizerElementAggregator> visualizerElementAggregatorProvider;

    /**
     * LinkedHashSet keeps build order for the log, and the synchronized wrapper makes single adds
     * thread-safe; iteration must lock it by hand. Nothing here removes entries, so each tracked
     * canvas stays referenced while the factory lives.
     */
    private Set<RobotCanvas3D> debug = Collections.synchronizedSet(new LinkedHashSet<RobotCanvas3D>());
    private boolean debugEnabled = false;


    @Inject
    public RobotCanvas3DFactoryImpl(FeaturesLookup featuresLookup,
                                    VisualizationProvider visualizationProvider,
                                    RobotIdentificationProvider robotIdentificationProvider,
                                    ConfigurationState configurationState,
                                    Provider<VisualizerElementAggregator> visualizerElementAggregatorProvider) {

        this.featuresLookup = featuresLookup;
        this.visualizationProvider = visualizationProvider;
        this.robotIdentificationProvider = robotIdentificationProvider;
        this.configurationState = configurationState;
        this.visualizerElementAggregatorProvider = visualizerElementAggregatorProvider;

        // Read once; a later change to the setting neither starts nor stops the timer.
        debugEnabled = Settings.enable3DCanvasDebug();


        if (debugEnabled) {
            // Timer(String) runs its task on a non-daemon background thread.
            Timer t = new Timer("Canvas Debug");
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // Size is read outside the lock, so the count can differ from the entries
                    // listed after it.
                    Log.info("Canvas debug start. Total " + debug.size());
                    // Holds off builds on other threads while it iterates.
                    synchronized (debug) {
                        for (RobotCanvas3D d : debug) {
                            Log.info(d.getDebugInfo());
                        }
                    }
                    Log.info("Canvas debug end");
                }
            };
            // First run after 60 000 ms, then every 60 000 ms.
            t.schedule(tt, 1000 * 60, 1000 * 60);
        }

    }

    @Override
    public RobotCanvas3D buildMetalRobot() {
        // A new appearance per call, so canvases never share appearance objects.
        return build(new MetalRobotAppearance());
    }

    public RobotCanvas3D buildPositionRobot() {
        return build(new PositionRobotAppearance());
    }

    /**
     * The aggregator provider is only asked for an instance when a real canvas is built.
     */
    private RobotCanvas3D build(AbstractRobotAppearance appearance) {

        RobotCanvas3D canvas3D = hasActualCanvas() ?
                new RobotCanvas3DImpl(featuresLookup,
                                      visualizationProvider,
                                      robotIdentificationProvider,
                        configurationState,
                                      appearance,
                        visualizerElementAggregatorProvider.get())
                : new EmptyRobotCanvas3D();
        // Empty canvases are tracked too and log "None".
        if (debugEnabled) {
            debug.add(canvas3D);
        }
        return canvas3D;
    }

    @Override
    public boolean hasActualCanvas() {
        // True selects RobotCanvas3DImpl in build, false selects EmptyRobotCanvas3D.
        return Settings.enable3DRender();
    }
}
