/*
 * A Java 3D behaviour, woken every frame, that moves the view-platform TransformGroup to the
 * camera transform of a target feature. setTargetTransform only stores a pending target, and
 * processStimulus adopts it on the next frame and captures the start and end transforms. While
 * transitions are enabled, it blends rotation by quaternion interpolation and translation linearly
 * over transitionTime milliseconds of wall-clock time. When elapsed passes transitionTime,
 * transitionEnabled turns off, so later targets snap straight to their camera transform until
 * setTransitionEnabled(true) is called.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.polyscope.visualizer.geomfeature.ViewableGeomFeature;
import com.ur.util.logging.Log;

import java.util.Enumeration;

import javax.media.j3d.BadTransformException;
import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * Purpose (once set):
 * To send the scene to the target transform by controlling the TransformGroup
 * for the duration of the transition. It interpolates from the transforms of the
 * previous geometric feature to those of the target feature.
 */
class UpdateTransitionBehavior extends Behavior {

	private final WakeupOnElapsedFrames CRITERIA = new WakeupOnElapsedFrames( 1 );
	private final TransformGroup tg;
	private final Transform3D pannedTransform = new Transform3D();

	private final Transform3D fromfeatureTrans = new Transform3D();
	private final Transform3D fromFeatureTransInv = new Transform3D();
	private final Transform3D fromCameraTrans = new Transform3D();
	private final Transform3D toFeatureTrans = new Transform3D();
	private final Transform3D toFeatureTransInv = new Transform3D();
	private final Transform3D toFeatureCameraTrans = new Transform3D();

	private ViewableGeomFeature geomFeature;
	private ViewableGeomFeature currentGeomFeature;
	private float elapsed;
	private boolean transitionEnabled = true;

	private long currentTime;
	private int transitionTime;

	UpdateTransitionBehavior( TransformGroup viewPlatformTransform, int transitionTime )
	{
		tg = viewPlatformTransform;
		this.transitionTime = transitionTime;
		// Integer division: a transitionTime of 500 gives a starting elapsed of 10.
		elapsed = transitionTime / 50;
	}
	
	/**
	 * Read again on every frame, so a change also affects a transition already in progress.
	 */
	public void setTransitionTime(int transitionTime){
		this.transitionTime = transitionTime;
	}

	@Override
	public void initialize()
	{
		wakeupOn( new WakeupOnElapsedFrames( 1 ) );
	}

	@Override
	public void processStimulus( Enumeration criteria )
	{
		if( containsWakeupCriteria( criteria, WakeupOnElapsedFrames.class ) )
		{
			// Re-arms for the next frame before any work, so the behaviour keeps being scheduled
			// whichever branch follows.
			wakeupOn( CRITERIA );

			if( currentGeomFeature == null )
			{
				currentGeomFeature = geomFeature;
				if( isFeatureNotNull( currentGeomFeature ) )
				{
					setPannedTransform( currentGeomFeature );
				}
			}
			// A new target that differs from the current one starts a transition: elapsed restarts
			// at zero and the wall clock is sampled. Clearing geomFeature at the end keeps the
			// same request from restarting the transition on the next frame.
			if( geomFeature != null && currentGeomFeature != geomFeature )
			{
				ViewableGeomFeature prevGeomFeature = currentGeomFeature;
				currentGeomFeature = geomFeature;
				elapsed = 0.0f;

				currentTime = System.currentTimeMillis();

				fromfeatureTrans.set( prevGeomFeature.getTransform() );
				fromFeatureTransInv.set( prevGeomFeature.getTransform() );
				fromFeatureTransInv.invert();
				// Gives the camera relative to its feature, inverse(feature) times camera, so the
				// feature part and the relative camera part can be interpolated separately and
				// multiplied back together.
				fromCameraTrans.mul( fromFeatureTransInv, prevGeomFeature.getCameraTransform() );

				toFeatureTrans.set( currentGeomFeature.getTransform() );
				toFeatureTransInv.set( currentGeomFeature.getTransform() );
				toFeatureTransInv.invert();
				toFeatureCameraTrans.mul( toFeatureTransInv, currentGeomFeature.getCameraTransform() );

				geomFeature = null;
			}
			if( isFeatureNotNull( currentGeomFeature ) )
			{
				// Runs every frame, so with transitions off, or once one has ended, the view snaps
				// to the current feature's camera transform.
				setPannedTransform( currentGeomFeature );
			}

			if( transitionEnabled )
			{
				// With transitionTime 500 and about 16 ms frames, alpha = elapsed / 500 runs 0,
				// 0.032, 0.064 and so on. The first frame past 500 ends the transition and keeps
				// the snapped camera written above.
				if( elapsed > transitionTime )
				{
					elapsed = 0.0f;
					transitionEnabled = false;
				}
				else
				{
					try
					{
						Transform3D transBaseFeatureInt = interpolateFromToAlpha( fromfeatureTrans, toFeatureTrans, elapsed / transitionTime );
						Transform3D cameraTransInterpolated = interpolateFromToAlpha( fromCameraTrans, toFeatureCameraTrans, elapsed / transitionTime );

						// At alpha 0 this gives from-feature times inverse(from-feature) times
						// from-camera, which is the from-camera. At alpha 1 it gives the target
						// camera.
						transBaseFeatureInt.mul( cameraTransInterpolated );
						pannedTransform.set( transBaseFeatureInt );
					}
					catch( BadTransformException bte )
					{
						Log.error( "Caught BadTransformException: ", bte );
						pannedTransform.set( new Transform3D() );
					}
					catch( Exception e )
					{
						Log.error( "Trying to pan", e );
						pannedTransform.set( new Transform3D() );
					}
					finally
					{
						// Written in every case, so a failed interpolation leaves the view at
						// identity for that frame.
						tg.setTransform( pannedTransform );
					}

					// Advances by real milliseconds between frames rather than by frame count, so
					// the duration does not depend on frame rate.
					elapsed += System.currentTimeMillis() - currentTime;
					currentTime = System.currentTimeMillis();
				}
			}
		}
	}

	private boolean containsWakeupCriteria( Enumeration<?> criteria, Class<?> type )
	{
		while( criteria.hasMoreElements() )
		{
			if( type.isInstance( criteria.nextElement() ) )
			{
				return true;
			}
		}
		return false;
	}

	private boolean isFeatureNotNull( ViewableGeomFeature feature )
	{
		return feature != null;
	}

	/**
	 * On failure the view is reset to the identity transform rather than left unchanged.
	 */
	private void setPannedTransform( ViewableGeomFeature feature )
	{
		try
		{
			feature.getCameraTransform( pannedTransform );
			tg.setTransform( pannedTransform );
		}
		catch( Exception e )
		{
			Log.error( "Failed to set transform", e );
			pannedTransform.set( new Transform3D() );
			tg.setTransform( pannedTransform );
		}
	}

	void setTransitionEnabled( boolean enabled )
	{
		this.transitionEnabled = enabled;
	}
	
	/**
	 * Only stored here. It takes effect on the next frame and is ignored if it is the feature
	 * already shown.
	 */
	void setTargetTransform( ViewableGeomFeature geomFeature )
	{	
		this.geomFeature = geomFeature;
	}

	/**
	 * Rotation uses quaternion interpolation and translation uses vFrom + alpha * (vTo - vFrom).
	 * With vFrom (0,0,0), vTo (2,0,0) and alpha 0.25, the translation is (0.5,0,0). Scale is fixed
	 * at 1.0.
	 */
	private Transform3D interpolateFromToAlpha( Transform3D tFrom, Transform3D tTo, double alpha )
	{
		Quat4d qFrom = new Quat4d();
		Vector3d vFrom = new Vector3d();
		tFrom.get( vFrom );
		tFrom.get( qFrom );

		Quat4d qTo = new Quat4d();
		Vector3d vTo = new Vector3d();
		tTo.get( vTo );
		tTo.get( qTo );

		Quat4d qFromTo = new Quat4d();
		qFromTo.interpolate( qFrom, qTo, alpha );

		Vector3d vFromTo = new Vector3d();
		vFromTo.sub( vTo, vFrom );
		vFromTo.scale( alpha );
		vFromTo.add( vFrom );

		Transform3D result = new Transform3D();
		result.set( qFromTo, vFromTo, 1.0d );
		return result;
	}
}
