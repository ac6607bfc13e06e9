// Stand-in for the game's ServerPlayerGameMode: a player breaking and using blocks on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    // A block the player makes no progress on stays. Its block entity is taken before the removal
    // so that the block still gets it afterwards.
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // The game checks no progress here but calls playerWillDestroy before the removal, and it
        // checks and wears the tool; none of that happens here.
        if (state.getDestroyProgress(player, level, pos) <= 0) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!level.removeBlock(pos, false)) return false;
        state.getBlock().playerDestroy(level, player, pos, state, blockEntity, player.getMainHandItem());
        return true;
    }

    // A block there is used; into air a block item places its block, as the game's BlockItem does.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // The game first tries the block's useItemOn with the held stack.
        if (!state.isAir()) return state.useWithoutItem(level, player, hitResult);
        if (!(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockState placed = item.getBlock().defaultBlockState();
        level.setBlock(pos, placed, Block.UPDATE_ALL);
        item.getBlock().setPlacedBy(level, pos, placed, player, stack);
        stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
