// Stand-in for the game's MinecraftServer: the overworld and the nether, players, rules and commands.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.commands.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private GameRules gameRules;
    private Commands commands;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public void start() {
        gameRules = new GameRules();
        commands = new Commands();
        levels.values().forEach(ServerLevel::reloadBlockEntities);
    }

    public void stop() { levels.values().forEach(ServerLevel::unloadBlockEntities); }
    public void tick() { levels.values().forEach(level -> level.tick(() -> true)); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, "Server"); }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()); }
    /**
     * Here every operator gets level 2, where the game uses the level stored with each operator.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 2 : 0; }
}
