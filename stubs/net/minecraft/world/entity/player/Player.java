// Stand-in for the game's Player: a profile, an inventory and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /**
     * This is null until a menu opens, where the game starts it as the player's own inventory
     * menu.
     */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    protected int getPermissionLevel() { return 0; }
    public ItemStack getMainHandItem() { return getInventory().getItem(getInventory().selected); }
}
