// Stand-in for the game's Font: every glyph is 6 wide; world text is recorded instead of drawn.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    // Formatting codes such as "§e" only colour the text, so they are neither measured nor shown.
    static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    public int width(String text) {
        return plain(text).length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), maxWidth / 6));
    }

    /**
     * Colour, shadow, background, light and display mode are ignored here, while the game uses
     * them to draw the glyphs.
     */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix, MultiBufferSource buffer, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            // The matrix's translation is the text's anchor in the world.
            Vector3f p = matrix.getTranslation(new Vector3f());
            source.drawn.add(String.format(Locale.ROOT, "text \"%s\" at %.2f,%.2f,%.2f", plain(text.getString()), p.x, p.y, p.z));
        }
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL
    }
}
