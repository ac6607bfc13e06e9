// Stand-in for the game's PlayerList: who is online, who joined before, and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // Stands for the saved player data: a returning player is back as they left.
    private final Map<UUID, ServerPlayer> known = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public ServerPlayer getPlayer(UUID id) {
        ServerPlayer player = known.get(id);
        return players.contains(player) ? player : null;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Unlike the game, removing only closes the open container and drops the player from the
     * online list; nothing is saved or taken out of the world.
     */
    public void remove(ServerPlayer player) {
        player.closeContainer();
        players.remove(player);
    }

    public ServerPlayer join(GameProfile profile) {
        ServerPlayer player = known.computeIfAbsent(profile.getId(), id -> new ServerPlayer(server, server.overworld(), profile));
        if (!players.contains(player)) players.add(player);
        server.getProfileCache().add(profile);
        return player;
    }
}
