// Stand-in for the game's GuiGraphics: fills do nothing; texts, items and tooltips are recorded in `drawn`.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    // One readable line per drawn thing, in screen positions, e.g. `text "Emerald" at 230,96`.
    public final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    // Screen code draws relative to the pose (labels with leftPos/topPos translated), so the
    // recorded position adds its translation.
    private String at(int x, int y) {
        Matrix4f m = pose.last().pose();
        return " at " + (x + Math.round(m.m30())) + "," + (y + Math.round(m.m31()));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add("text \"" + Font.plain(text) + "\"" + at(x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        // The game shifts x left by half the text's width, but the recorded position is the given
        // centre.
        drawn.add("text \"" + Font.plain(text) + "\" centred" + at(x, y));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawn.add("item " + stack.getHoverName().getString() + " x" + stack.getCount() + at(x, y));
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    // The game draws the count only when it is not 1.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) drawn.add("count " + stack.getCount() + at(x, y));
    }

    public void renderComponentTooltip(Font font, List<Component> tooltip, int mouseX, int mouseY) {
        // The game places the box beside the cursor, but the cursor position itself is recorded
        // here.
        drawn.add("tooltip" + at(mouseX, mouseY) + ": " + String.join(" | ", tooltip.stream().map(Component::getString).toList()));
    }
}
