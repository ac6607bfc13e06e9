// Stand-in for the game's CommandSourceStack: who runs a command, and where its output goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("permissions.requires.player");
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component component = message.get();
        sendFailure(component);
        if (!broadcast) return;
        Component notice = Component.translatable("chat.type.admin", textName, component);
        // The game sends this only while the sendCommandFeedback rule is on, to every operator
        // except the source, and may also log it to the server console.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != entity && player.hasPermissions(2)) player.sendSystemMessage(notice);
        }
    }

    // Without colours a failure prints as any other output.
    public void sendFailure(Component message) {
        if (entity != null) {
            entity.sendSystemMessage(message);
        } else {
            System.out.println("[" + textName + "] " + message.getString());
        }
    }
}
