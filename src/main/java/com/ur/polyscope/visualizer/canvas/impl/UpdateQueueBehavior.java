package com.ur.polyscope.visualizer.canvas.impl;

import com.ur.util.logging.Log;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.media.j3d.Behavior;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.WakeupOnElapsedFrames;

/**
 * This behaviour is a way of allowing threads outside of Java3D
 * to place work on the 3D graphics shared graph. Java 3D is not thread safe,
 * so queued work is executed from this behaviour on each elapsed frame.
 * Runnables registered as "always run" are executed on every frame
 * before the queued work.
 */
class UpdateQueueBehavior extends Behavior {

	/**
	 * Caps both the one-shot queue and the always-run list: 50 entries each.
	 */
	private final static int CAPACITY = 50;
	private final WakeupOnElapsedFrames criteria = new WakeupOnElapsedFrames( 1 );
	private final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>( CAPACITY );

	/**
	 * Copy-on-write lets other threads add or remove while processStimulus iterates, with no
	 * ConcurrentModificationException; each frame runs a snapshot.
	 */
	private final List<Runnable> alwaysRun = new CopyOnWriteArrayList<Runnable>();

	private final Canvas3D canvas3D;
	private boolean queueFull;

	public UpdateQueueBehavior( Canvas3D canvas3D )
	{
		this.canvas3D = canvas3D;
	}

	@Override
	public void processStimulus( Enumeration criteria )
	{
		if( containsWakeupCriteria( criteria, WakeupOnElapsedFrames.class ) )
		{
			try
			{
				// Always-run tasks run every frame, before queued one-shot work.
				for( Runnable each : alwaysRun )
				{
					each.run();
				}
				// Drains until empty, including tasks offered while draining, so a steady producer
				// keeps this loop running.
				while( !queue.isEmpty() )
				{
					Runnable runner = queue.poll( 100, TimeUnit.MILLISECONDS );
					if( runner != null )
					{
						runner.run();
					}
					else
					{
						Log.error( "Poll timed out while waiting for 3D graphics queue. Canvas: " + canvas3D.getName() );
					}
				}
			}
			catch( InterruptedException e )
			{
				Log.error( "Interrupted while waiting for 3D graphics queue. Canvas: " + canvas3D.getName() );
			}
			finally
			{
				// Re-arms in finally so the behavior wakes next frame even if a task throws or the
				// wait is interrupted.
				wakeupOn( this.criteria );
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

	@Override
	public void initialize()
	{
		wakeupOn( new WakeupOnElapsedFrames( 1 ) );
	}

	/**
	 * Add a task onto the shared graph implemented by this behavior.
	 * This method is nonblocking. If the renderer is running, the task is offered
	 * to the queue and dropped if the queue is full; otherwise it is run immediately.
	 *
	 * @param runnable task to be inserted into the shared graph 
	 */
	void addQueue( Runnable runnable )
	{
		try
		{
			// Without a running renderer no frame would drain the queue, so the task runs on the
			// caller's thread.
			if( canvas3D.isRendererRunning() )
			{
				offerToQueue( runnable );
			}
			else
			{
				runnable.run();
			}
		}
		catch( Exception e )
		{
			Log.error( "3D graphics update failed. Canvas: " + canvas3D.getName(), e );
		}

	}

	private void offerToQueue( Runnable runnable )
	{
		// Never blocks: when 50 tasks are pending, this one is dropped.
		if( queue.offer( runnable ) )
		{
			logQueueNoLongerFull();
		}
		else
		{
			logQueueFull();
		}
	}

	private void logQueueNoLongerFull()
	{
		// Logs only on a full-to-free change, so a queue that stays full logs once.
		if( queueFull )
		{
			Log.info( "Queue is no longer full. Canvas: " + canvas3D.getName() );
			queueFull = false;
		}
	}

	private void logQueueFull()
	{
		if( !queueFull )
		{
			Log.error( "Trying to put event onto a full 3D graphics queue. Canvas: " + canvas3D.getName() );
			queueFull = true;
		}
	}

	void addAlwaysRun( Runnable runnable )
	{
		// Beyond 50 entries new tasks are dropped. Duplicates are allowed and run once per copy
		// each frame.
		if( alwaysRun.size() < CAPACITY )
		{
			alwaysRun.add( runnable );
		}
		else
		{
			Log.error( "Always run 3D graphics queue has reached capacity. Not adding more. Canvas:" + canvas3D.getName() );
		}
	}

	void removeAlwaysRun( Runnable runnable )
	{
		// Removes a single occurrence of a duplicated runnable.
		if( !alwaysRun.remove( runnable ) )
		{
			Log.error( "Always run runnable not found in queue!" );
		}
	}

	void clearAlwaysRun()
	{
		alwaysRun.clear();
	}

	/**
	 * Reports only the one-shot queue; always-run tasks are not counted.
	 */
	boolean isEmpty()
	{
		return queue.isEmpty();
	}
}
