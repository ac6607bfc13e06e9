// Stand-in for the game's LocalPlayer: the client's view of a server player in this same process.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    private final Inventory inventory;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.serverLevel().clientCopy, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        inventory = new Inventory(this, serverPlayer.getInventory());
    }

    // Follows the server player across dimensions and moves, as the game's packets would.
    @Override
    public Level level() {
        return serverPlayer.serverLevel().clientCopy;
    }

    @Override public double getX() { return serverPlayer.getX(); }
    @Override public double getY() { return serverPlayer.getY(); }
    @Override public double getZ() { return serverPlayer.getZ(); }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    protected int getPermissionLevel() {
        return serverPlayer.getServer().getProfilePermissions(getGameProfile());
    }

    // The game sends the close to the server, which closes its menu too.
    public void closeContainer() {
        // The game resets the open menu to the player's own inventory menu rather than to null.
        containerMenu = null;
        serverPlayer.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
