// Stand-in for the game's EditBox: a one-line text field typed into at its end; rendering records its text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    // Only the drawn frame would change, and nothing is drawn here.
    public void setBordered(boolean bordered) {
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    // As in the game, a visible focused field takes every printable character, even when full.
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127 || codePoint == '§') return false;
        if (value.length() < maxLength) value += codePoint;
        return true;
    }

    /**
     * Other keys, such as arrows, delete, select-all, copy and paste, are not handled here, unlike
     * the game.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is backspace; the cursor always sits at the end of the text here.
        if (!visible || !isFocused() || keyCode != 259) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawn.add("editbox \"" + value + "\" at " + getX() + "," + getY() + (isFocused() ? " focused" : ""));
    }
}
