/*
 * Center-of-gravity marker: a small opaque black sphere plus a half-transparent black box whose
 * size can change. The box sits in its own detachable sub-group, so updateDimensions can remove it
 * and add a resized one while the scene is live. Before any update the box is a 0.02 cube.
 */
package com.ur.polyscope.visualizer.canvas.impl;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Sphere;
import com.ur.polyscope.visualizer.utils.MaterialDB;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.TransparencyAttributes;

class COGVisualization extends AbstractVisualization {
    private BranchGroup branchGroup;
    private BranchGroup subBranchGroup;
    private Node box;
    private Appearance boxAppearance;



    @Override
    Node[] createActualElementNodes() {
        branchGroup = new BranchGroup();

        // Both capabilities are needed to remove and add the box's sub-group on a live scene.
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

        subBranchGroup = new BranchGroup();
        subBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        // The sub-group must be detachable to be removed from a live parent.
        subBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);

        boxAppearance = new Appearance();
        boxAppearance.setMaterial(MaterialDB.get(MaterialDB.MaterialID.BLACK_RUBBER));

        TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
        transparencyAttributes.setTransparency(0.5f);
        transparencyAttributes.setTransparencyMode(TransparencyAttributes.FASTEST);
        boxAppearance.setTransparencyAttributes(transparencyAttributes);

        // Box takes half-extents, so 0.01 gives 0.02 per side, the same size as the sphere's
        // diameter.
        box = new Box(0.01f, 0.01f, 0.01f, boxAppearance);

        Appearance sphereAppearance = new Appearance();
        sphereAppearance.setMaterial(MaterialDB.get(MaterialDB.MaterialID.BLACK_RUBBER));
        Node sphere = new Sphere(0.01f, sphereAppearance);

        subBranchGroup.addChild(box);
        branchGroup.addChild(subBranchGroup);
        branchGroup.addChild(sphere);

        return new Node[]{branchGroup};
    }

    public void updateDimensions(float length, float width, float height) {
        // Before the nodes are built this does nothing, and the sizes are not kept, so a later
        // build still uses the 0.02 cube.
        if (branchGroup != null) {
            branchGroup.removeChild(subBranchGroup);

            // Full sizes are halved and made positive: a length of -0.2 gives a half-extent of
            // 0.1. The box appearance is shared with the earlier box.
            box = new Box(Math.abs(length/2), Math.abs(width/2), Math.abs(height/2), boxAppearance);

            subBranchGroup = new BranchGroup();
            subBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
            subBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);

            subBranchGroup.addChild(box);
            branchGroup.addChild(subBranchGroup);
        }
    }
}
