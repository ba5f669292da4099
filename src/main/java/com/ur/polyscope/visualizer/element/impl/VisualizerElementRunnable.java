/*
 * Wraps a visualizer element as a Runnable so its update can be handed to code that takes tasks;
 * each run calls update once.
 */
package com.ur.polyscope.visualizer.element.impl;

import com.ur.polyscope.visualizer.element.VisualizerElement;

public class VisualizerElementRunnable implements Runnable {

		VisualizerElement visualizerElement;

		public VisualizerElementRunnable(VisualizerElement visualizerElement) {
			this.visualizerElement = visualizerElement;
		}

		@Override
		public void run() {
			visualizerElement.update();
		}

	}
