/*
 * Creates robot canvases and applies visualization changes to them. Callers hold a canvas only as
 * an AWT Component, and each method casts it back to RobotCanvas3D, so only canvases built here or
 * other RobotCanvas3D instances may be passed in. Robot pose and centre-of-gravity changes are
 * wrapped as runnables and handed to the canvas's addQueue rather than applied directly. Zoom
 * controls add a renderer plus an update that is registered to run on every frame.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.valueobjects.Length;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3D;
import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.canvas.UpdateRobotGraphicsRunnable;
import com.ur.polyscope.visualizer.canvas.VisualizerFactory;
import com.ur.polyscope.visualizer.canvasbehavior.URCanvas3DFingerDragViewShifter;
import com.ur.polyscope.visualizer.canvasbehavior.UpdateZoomInCanvas;
import com.ur.polyscope.visualizer.canvasbehavior.ViewBehaviorWrapper;
import com.ur.polyscope.visualizer.canvasbehavior.ZoomRenderer;
import com.ur.polyscope.visualizer.element.VisualizerElementType;
import com.ur.polyscope.visualizer.geomfeature.FeaturesLookup;
import com.ur.polyscope.visualizer.geomfeature.ProgramVisualization;
import com.ur.polyscope.visualizer.j3dcomponents.J3DComponent;

import java.awt.Component;
import java.util.Arrays;

import javax.inject.Inject;

public class VisualizerFactoryImpl implements VisualizerFactory {

	private RobotCanvas3DFactory factory;
	private FeaturesLookup featuresLookup;

	@Inject
	VisualizerFactoryImpl( RobotCanvas3DFactory factory, FeaturesLookup featuresLookup )
	{
		this.factory = factory;
		this.featuresLookup = featuresLookup;
	}

	@Override
	public Component createCanvas()
	{
		RobotCanvas3D canvas = factory.buildMetalRobot();
		// The program visualization node joins the scene only on an actual canvas. A canvas that
		// is not actual still gets the visualization object and the view shifter.
		ProgramVisualization programVisualizer = new ProgramVisualization( canvas.isActualCanvas() );
		if( canvas.isActualCanvas() )
		{
			canvas.addNodeToScene( programVisualizer.getElementNode() );
		}
		programVisualizer.clearVisualization();
		// The instance is not kept. Only its constructor's effect on the canvas matters.
		new URCanvas3DFingerDragViewShifter( canvas );
		return (Component) canvas;
	}

	private RobotCanvas3D castRobotCanvas3D( Component canvas )
	{
		// Throws ClassCastException for a Component that is not a RobotCanvas3D.
		return (RobotCanvas3D) canvas;
	}

	@Override
	public void showRobot( Component canvas, JointPositionVector actualJointPositionVector )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		robotCanvas3D.addQueue( new UpdateRobotGraphicsRunnable( robotCanvas3D, actualJointPositionVector ) );
	}

	@Override
	public void showZoomControls( Component canvas, boolean show )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		// Adds nothing for false, to a placeholder, or to a canvas that has its zoom controls.
		if( !show || !robotCanvas3D.isActualCanvas() )
		{
			return;
		}
		for( J3DComponent each : robotCanvas3D.getJ3DComponents() )
		{
			if( each instanceof ZoomRenderer )
			{
				return;
			}
		}
		// One wrapper is shared by the renderer and the per-frame zoom update, which is what ties
		// the two together.
		ViewBehaviorWrapper wrapper = new ViewBehaviorWrapper( featuresLookup );
		ZoomRenderer zr = new ZoomRenderer( robotCanvas3D.getComponent(), wrapper );
		robotCanvas3D.addJ3DComponent( zr );
		robotCanvas3D.alwaysRun( new UpdateZoomInCanvas( wrapper ) );
	}

	@Override
	public void setDebugName( Component canvas, String debugName )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		robotCanvas3D.setDebugName( debugName );
	}

	@Override
	public void showCoG( Component canvas, boolean show )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		robotCanvas3D.addQueue( new ShowCoGGraphicsRunnable( robotCanvas3D, show ) );
	}

	@Override
	public void updateCoG( Component canvas, Pose6d cogInBaseCoordinates )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		robotCanvas3D.addQueue( new UpdateCoGGraphicsRunnable( robotCanvas3D, cogInBaseCoordinates ) );
	}

	@Override
	public void updateCoGDimensions( Component canvas, Length length, Length width, Length height )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		robotCanvas3D.addQueue( new UpdateCoGDimensionsRunnable( robotCanvas3D, length, width, height ) );
	}

	@Override
	public void showStaticElements( Component canvas, VisualizerElementType ... types )
	{
		RobotCanvas3D robotCanvas3D = castRobotCanvas3D( canvas );
		// The varargs array becomes a fixed-size list view. No types gives an empty list.
		robotCanvas3D.showStaticElements( Arrays.asList( types ) );
	}
}
