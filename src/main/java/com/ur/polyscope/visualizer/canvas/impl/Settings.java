/*
 * Reads visualizer switches from the visualizer.properties module settings. Each accessor queries
 * the properties on every call rather than caching the value. 3D rendering defaults to on, while
 * canvas debugging and singularity visualizations default to off.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.lang.persist.WriteableModuleSettings;

public class Settings {
	private static final String ENABLE_3D_RENDER = "enable3DRender";
	private static final String ENABLE_3D_CANVAS_DEBUG = "enable3DCanvasDebug";

    private static final String ENABLE_SINGULARITY_VISUALIZATIONS = "enableSingularityVisualizations";
	private static final WriteableModuleSettings settings = new WriteableModuleSettings("visualizer.properties");
	public static boolean enable3DRender(){return settings.properties().getBoolean(ENABLE_3D_RENDER, true);}
	public  static boolean enable3DCanvasDebug(){return settings.properties().getBoolean(ENABLE_3D_CANVAS_DEBUG, false);}

    public static boolean enableSingularityVisualizations(){return settings.properties().getBoolean(ENABLE_SINGULARITY_VISUALIZATIONS, false);}
}
