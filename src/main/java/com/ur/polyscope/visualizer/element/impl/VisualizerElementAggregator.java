/*
 * Selects visualizer elements and merges them into one composite element for a canvas.
 * buildElements keeps each injected element whose type is in the requested static types, adds the
 * caller's dynamic elements, and wraps the set in a CombinedElement. That composite builds one
 * detachable BranchGroup holding every member's node and forwards update to each member, but both
 * steps run only while the canvas factory reports an actual canvas. The injected static elements
 * are the same instances in every composite that is built.
 */
package com.ur.polyscope.visualizer.element.impl;

import com.ur.polyscope.visualizer.canvas.RobotCanvas3DFactory;
import com.ur.polyscope.visualizer.element.VisualizerElement;
import com.ur.polyscope.visualizer.element.VisualizerElementType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;

public class VisualizerElementAggregator {

    private final Set<VisualizerElement> visualizers;
    private final RobotCanvas3DFactory factory;

    @Inject
	public VisualizerElementAggregator(Set<VisualizerElement> visualizers, RobotCanvas3DFactory factory) {
        this.visualizers = visualizers;
        this.factory = factory;
    }

    /**
     * @param staticElements static elements to be shown, like TCP, joints etc
     * @param dynamicElements dynamic elements, like TCP axes and distance display objects
     * @return a combined element of the selected static elements and the dynamic elements
     */
    public VisualizerElement buildElements(Collection<VisualizerElementType> staticElements, Collection<VisualizerElement> dynamicElements) {
        // A set, so an element that is both a selected static element and a dynamic element
        // appears only once.
        Set<VisualizerElement> filteredElements = new HashSet<VisualizerElement>();
        if(staticElements != null) {
	        for(VisualizerElement visualizerElement : visualizers) {
	            // Requesting only the TCP type keeps, for example, a DummyVisualizerElement, since
	            // it reports TCP.
	            if(staticElements.contains( visualizerElement.getElementType() )) { 
	            	filteredElements.add(visualizerElement);
	            }
	        }
        }

        if(dynamicElements != null) {
            filteredElements.addAll(dynamicElements);
        }
        return new CombinedElement(filteredElements, factory);
    }

    private class CombinedElement implements VisualizerElement {

        private final Set<VisualizerElement> visualizers;
        private final RobotCanvas3DFactory factory;

        public CombinedElement(Set<VisualizerElement> visualizers, RobotCanvas3DFactory factory) {
            this.visualizers = visualizers;
            this.factory = factory;
        }

        @Override
        public VisualizerElementType getElementType() {
            // The composite has no single type, so it reports null.
            return null;
        }

        @Override
        public Node getElementNode() {
            if(factory != null && factory.hasActualCanvas()) {
                BranchGroup result = new BranchGroup();
                // The canvas removes the group from its live scene when the elements are replaced.
                result.setCapability(BranchGroup.ALLOW_DETACH);
                for(VisualizerElement each : visualizers) {
                    result.addChild(each.getElementNode());
                }
                return result;
            }
            // Without an actual canvas no node is built, so callers get null.
            return null;
        }

        @Override
        public void update() {
            if(factory != null && factory.hasActualCanvas()) {
                for(VisualizerElement visualizer : visualizers) {
                    visualizer.update();
                }
            }
        }
    }
}
