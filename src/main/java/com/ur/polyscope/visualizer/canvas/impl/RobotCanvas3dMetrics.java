/*
 * Counts the runnables the canvas accepts into its update queue, per runnable class, and formats
 * the tallies as space-separated "SimpleName=count" pairs for the canvas debug info.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import java.util.HashMap;
import java.util.Map;

public class RobotCanvas3dMetrics {
	private Map<Class,Integer> runnableCount = new HashMap<>();
	
	public void addRunnable(Class c){
		if (runnableCount.containsKey(c)){
			runnableCount.put(c, runnableCount.get(c) + 1);
		} else {
			runnableCount.put(c, 1);
		}
	}
	
	public String getDebug(){
		String s = "";
		for (Map.Entry<Class, Integer> entry : runnableCount.entrySet()){
			s += entry.getKey().getSimpleName() + "=" + entry.getValue() + " ";
		}
		return s;
	}
}
