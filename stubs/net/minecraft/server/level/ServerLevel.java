// Stand-in for the game's ServerLevel: a server dimension that mirrors its blocks into the client's copy.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final Level clientCopy;
    private final Map<BlockPos, CompoundTag> saved = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        // The client's clock follows the server's, as the game keeps them in step.
        clientCopy = new Level(dimension, true, server.registryAccess()) {
            @Override
            public long getGameTime() {
                return ServerLevel.this.getGameTime();
            }
        };
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Only the game time moves here, and hasTimeLeft is ignored, where the game's tick also runs
     * block ticks, block entities and entities.
     */
    public void tick(BooleanSupplier hasTimeLeft) { gameTime++; }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        // The state now there, in case the old block's clean-up placed another.
        clientCopy.setBlock(pos, getBlockState(pos), flags);
        return true;
    }

    // The game's block entity data packet: the client's block entity loads the update tag.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos), copy = clientCopy.getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        if (packet != null && copy != null) copy.loadWithComponents(packet.getTag(), registryAccess());
    }

    // For MinecraftServer.stop(): each block entity is saved, then unloaded.
    public void unloadBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            saved.put(blockEntity.getBlockPos(), blockEntity.saveWithoutMetadata(registryAccess()));
            removeBlockEntity(blockEntity.getBlockPos());
        }
    }

    // For MinecraftServer.start(): the saved block entities load again and go to the client.
    public void reloadBlockEntities() {
        saved.forEach((pos, tag) -> {
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntity blockEntity = block.newBlockEntity(pos, state);
                blockEntity.loadWithComponents(tag, registryAccess());
                setBlockEntity(blockEntity);
                sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            }
        });
        saved.clear();
    }
}
