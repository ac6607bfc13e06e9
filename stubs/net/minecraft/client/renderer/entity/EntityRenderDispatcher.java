// Stand-in for the game's EntityRenderDispatcher: there is no camera here, so it faces along the axes.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Quaternionf cameraOrientation() {
        return new Quaternionf();
    }
}
