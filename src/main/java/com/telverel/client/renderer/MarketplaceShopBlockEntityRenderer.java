/*
 * Draws a shop block's active listings as floating items above it, plus a camera-facing text
 * billboard. render first gathers the listing indices 0 to 63 that are active and have a non-empty
 * cached stack. A single such listing spins alone at the block's centre, while two or more circle
 * the centre at even angular spacing. All motion is driven by world time plus the partial tick, so
 * it stays smooth between ticks. After the items, a browse label or a price billboard is drawn
 * through renderFloatingText.
 */
package com.telverel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.telverel.block.entity.MarketplaceShopBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class MarketplaceShopBlockEntityRenderer implements BlockEntityRenderer<MarketplaceShopBlockEntity> {

    public MarketplaceShopBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MarketplaceShopBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        if (blockEntity.getLevel() == null) return;

        // Collect active listings that have a cached stack
        final List<Integer> activeSlots = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (blockEntity.isSlotActive(i) && !blockEntity.getSlotCachedStack(i).isEmpty()) {
                activeSlots.add(i);
            }
        }
        
        int activeCount = activeSlots.size();
        // Returning here also skips the billboard, so a shop with no visible listing shows no text
        // either.
        if (activeCount == 0) return; // nothing to render

        // Game time counts ticks, and adding partialTick gives a fractional time. At 20 ticks per
        // second, baseAngle grows by 0.8 radians a second, so one full turn takes about 7.9
        // seconds.
        float time = blockEntity.getLevel().getGameTime() + partialTick;
        final float baseAngle = time * 0.04f; // slow rotation speed
        Font font = Minecraft.getInstance().font;

        if (activeCount == 1) {
            // A single active listing spins in place
            int slot = activeSlots.get(0);
            ItemStack stack = blockEntity.getSlotCachedStack(slot);
            
            double px = 0.5;
            double py = 1.25 + Math.sin(time * 0.1f) * 0.05; // sinus hovering
            double pz = 0.5;

            poseStack.pushPose();
            poseStack.translate(px, py, pz);
            poseStack.mulPose(Axis.YP.rotation(baseAngle));
            poseStack.scale(0.50f, 0.50f, 0.50f);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, combinedLight, combinedOverlay, poseStack, bufferSource, blockEntity.getLevel(), 0);
            poseStack.popPose();

        } else {
            // Multiple active listings orbit evenly
            double radius = activeCount > 4 ? 0.35 : 0.25; // adapt radius based on count
            for (int i = 0; i < activeCount; i++) {
                int slot = activeSlots.get(i);
                ItemStack stack = blockEntity.getSlotCachedStack(slot);

                // Spreads n items 2π/n radians apart; three listings, for example, sit 120 degrees
                // apart. All items share baseAngle, so the ring turns as one. The radius is 0.25
                // blocks for two to four items and 0.35 for five or more.
                double angle = baseAngle + (i * (2 * Math.PI / activeCount));
                double px = 0.5 + Math.cos(angle) * radius;
                double py = 1.25 + Math.sin(time * 0.1f + i) * 0.04; // slight independent hovering
                double pz = 0.5 + Math.sin(angle) * radius;

                poseStack.pushPose();
                poseStack.translate(px, py, pz);
                // Offsetting the spin by i radians makes neighbouring items face different
                // directions while all turn at the same rate.
                poseStack.mulPose(Axis.YP.rotation(baseAngle + i)); // local spin
                poseStack.scale(0.40f, 0.40f, 0.40f); // slightly smaller to fit well
                Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, combinedLight, combinedOverlay, poseStack, bufferSource, blockEntity.getLevel(), 0);
                poseStack.popPose();
            }
        }

        // Floating billboard over the block
        if (blockEntity.isBrowseMode()) {
            Component browseText = Component.translatable("telverel.gui.browse_items");
            // The text bob uses the same time * 0.1 phase as a single item but a smaller 0.03
            // amplitude, centred 1.65 blocks above the block's origin.
            float textY = 1.65f + (float) Math.sin(time * 0.1f) * 0.03f;
            renderFloatingText(poseStack, bufferSource, font, browseText, 0.5f, textY, 0.5f, 0xFFFFA500, combinedLight);
        } else {
            // Price mode
            long price = blockEntity.getSlotPrice(0);
            // Price and currency are always read from listing 0. A null currency falls back to the
            // emerald key, and the currency name is lowercased to form the translation key suffix.
            String currency = blockEntity.getSlotCurrency(0);
            String displayCurrency = (currency != null) ? currency.toLowerCase() : "emerald";
            Component currencyComp = Component.translatable("telverel.currency." + displayCurrency);
            
            // The § prefix is Minecraft's legacy formatting code, and "§e" colours the price
            // number yellow inside the translated line. The two lines sit 0.06 above and below the
            // bobbing centre.
            Component line1 = Component.translatable("telverel.gui.price_billboard", "§e" + price, currencyComp);
            Component line2 = Component.translatable("telverel.gui.bundle_details");

            float textY = 1.65f + (float) Math.sin(time * 0.1f) * 0.03f;
            renderFloatingText(poseStack, bufferSource, font, line1, 0.5f, textY + 0.06f, 0.5f, 0xFFFFA500, combinedLight);
            renderFloatingText(poseStack, bufferSource, font, line2, 0.5f, textY - 0.06f, 0.5f, 0xFFFFA500, combinedLight);
        }
    }

    /**
     * Draws one line of text centred at the given block-relative point and turned toward the
     * camera. The push and pop keep its transforms from affecting later draws.
     */
    private void renderFloatingText(PoseStack poseStack, MultiBufferSource buffer, Font font, Component text, float x, float y, float z, int color, int combinedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Billboard rotation to always face camera
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        poseStack.mulPose(dispatcher.cameraOrientation());
        // Scale down and flip the X and Y axes
        float s = -0.02F;
        // Font units are pixels with Y pointing down. The negative factor shrinks 50 pixels to one
        // block and turns the text upright, and the X flip keeps it readable after the camera
        // rotation.
        poseStack.scale(s, s, 0.02F);

        Matrix4f matrix = poseStack.last().pose();
        // Shifting left by half the width centres the string on x: a 60-pixel-wide line starts at
        // -30. The 0x40000000 background passed below is black with an alpha of 0x40 out of 0xFF.
        float textX = -font.width(text) / 2.0f;
        // Draw text in a single batch pass
        font.drawInBatch(text, textX, 0f, color, false, matrix, buffer, Font.DisplayMode.NORMAL, 0x40000000, combinedLight);
        poseStack.popPose();
    }
}
