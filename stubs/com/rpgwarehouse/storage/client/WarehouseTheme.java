// Stand-in for the warehouse mod's GUI theme: the game's usual container greys.
package com.rpgwarehouse.storage.client;

public class WarehouseTheme {
    public static WarehouseTheme activeTheme = new WarehouseTheme();

    public int textColor = 0x404040;
    public int textActiveColor = 0x404040;
    public int textInactiveColor = 0x707070;
    public int panelBg = 0xFFC6C6C6;
    public int panelBorder = 0xFF000000;
    public int panelHighlight = 0xFFFFFFFF;
    public int panelShadow = 0xFF555555;
    public int slotBg = 0xFF8B8B8B;
    public int slotShadow = 0xFF373737;
    public int slotHighlight = 0xFFFFFFFF;
    public int buttonBg = 0xFF8B8B8B;
    public int buttonDisabledBg = 0xFFA8A8A8;
}
