// Stand-in for the game's ItemRenderer: records each world item with its position instead of drawing it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public class ItemRenderer {
    /**
     * Display context, light, overlay and seed are ignored, and only the pose's translation is
     * kept.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay, PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty() || !(bufferSource instanceof MultiBufferSource.BufferSource buffer)) return;
        Vector3f p = poseStack.last().pose().getTranslation(new Vector3f());
        buffer.drawn.add(String.format(Locale.ROOT, "item %s x%d at %.2f,%.2f,%.2f", stack.getHoverName().getString(), stack.getCount(), p.x, p.y, p.z));
    }
}
