/*
 * Defines the placeable shop block, whose life is tied to a record in the marketplace database
 * keyed by dimension and coordinates. On placement it checks the owner's shop count against the
 * configured limit, stamps the owner and name into its block entity and registers the record.
 * Using the block opens the shop menu only while that record exists; otherwise the block turns
 * into a plain chest. Only the owner or an operator can break a registered shop. Removal releases
 * every warehouse slot held by an active listing, deletes the record and tells the owner.
 */
package com.telverel.block;

import com.mojang.serialization.MapCodec;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.network.MarketplacePackets;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class MarketplaceShopBlock extends BaseEntityBlock {
    /**
     * The codec builds the block from its properties alone, since the block itself keeps no other
     * state.
     */
    public static final MapCodec<MarketplaceShopBlock> CODEC = simpleCodec(MarketplaceShopBlock::new);

    public MarketplaceShopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MarketplaceShopBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as invisible by default, so MODEL is needed for the block model
        // to show.
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server acts, and only for a player placer with the shop entity already present;
        // any other placer leaves the shop unowned and unregistered here.
        if (!level.isClientSide && placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof MarketplaceShopBlockEntity be) {
            // With a limit of 24 and 24 recorded shops, 24 >= 24 refuses the new one, so the limit
            // is the largest count allowed.
            int limit = ModConfig.get().maxMarketplacesPerPlayer;
            // A refused shop becomes the chest an unrecorded shop turns into.
            if (MarketplaceDBManager.getPlayerShops(player.getUUID()).size() >= limit) {
                level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
                player.sendSystemMessage(Component.translatable("telverel.message.shop_limit_reached", limit));
                return;
            }
            // getDestroyProgress and onRemove read this owner, so it must be set for the owner to
            // break the shop and for slots to be unlocked later.
            be.setOwnerUuid(player.getUUID());
            be.setOwnerName(player.getScoreboardName());
            // An empty name lets the block's own name show.
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            be.setShopName(name != null ? name.getString() : "");
            MarketplaceDBManager.registerShop(level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ(), player.getUUID());
            // The owner and name setters do not mark the entity dirty themselves, so it is done
            // here to get the fields saved.
            be.setChanged();
            // The owner setters do not sync, and clients need the owner.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client does nothing here; the server alone checks the record and opens the menu.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            String worldId = level.dimension().location().toString();
            // A shop whose database record is gone is turned into a chest instead of opening.
            if (!MarketplaceDBManager.isShopRegistered(worldId, pos.getX(), pos.getY(), pos.getZ())) {
                level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
                serverPlayer.sendSystemMessage(Component.translatable("telverel.message.shop_closed_admin"));
                return InteractionResult.FAIL;
            }

            if (level.getBlockEntity(pos) instanceof MarketplaceShopBlockEntity be) {
                Platform.get().openMenu(serverPlayer, be);
                // The owner sees the warehouse's active tab at once.
                MarketplacePackets.sendWarehouseSnapshot(serverPlayer);
            }
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        if (!level.isClientSide) {
            // After the normal break handling, a chest is put in the spot where the shop stood.
            level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The client predicts mining speed from the synced block entity, which is why placement
        // sends a block update carrying the owner.
        if (player.level().isClientSide) {
            // Client side: only the owner or an operator can break the shop
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof MarketplaceShopBlockEntity shopBe) {
                // Permission level 2 is the usual operator level for commands.
                if (player.getUUID().equals(shopBe.getOwnerUuid()) || player.hasPermissions(2)) {
                    return super.getDestroyProgress(state, player, level, pos);
                }
            }
            // Zero progress means the block never breaks, however long it is mined.
            return 0.0F;
        }

        String worldId = player.level().dimension().location().toString();
        // A shop without a record breaks like an ordinary block for any player.
        if (!MarketplaceDBManager.isShopRegistered(worldId, pos.getX(), pos.getY(), pos.getZ())) {
            return super.getDestroyProgress(state, player, level, pos);
        }

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof MarketplaceShopBlockEntity shopBe) {
            if (player.getUUID().equals(shopBe.getOwnerUuid()) || player.hasPermissions(2)) {
                return super.getDestroyProgress(state, player, level, pos);
            }
        }

        // Prevent non-owners from breaking the shop block
        return 0.0F;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block counts, so a state change within this block keeps the
        // shop and its record.
        if (state.getBlock() != newState.getBlock()) {
            if (!level.isClientSide) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof MarketplaceShopBlockEntity shopBe) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    
                    // Unlock all slots from warehouse
                    for (int i = 0; i < 64; i++) {
                        // Each active listing holds a tab and slot in the owner's warehouse, which
                        // is unlocked under the owner's UUID.
                        if (shopBe.isSlotActive(i)) {
                            int tab = shopBe.getSlotTab(i);
                            int slot = shopBe.getSlotIndex(i);
                            whApi.unlockSlot(shopBe.getOwnerUuid(), tab, slot);
                        }
                    }
                    
                    // Deregister from DB
                    MarketplaceDBManager.deregisterShop(level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ());
                    
                    // getPlayer returns null when the owner is offline, and then no message is
                    // sent.
                    ServerPlayer owner = level.getServer().getPlayerList().getPlayer(shopBe.getOwnerUuid());
                    if (owner != null) {
                        owner.sendSystemMessage(Component.translatable("telverel.message.shop_broken", shopBe.getShopName(), pos.toShortString()));
                    }
                }
            }
            // super.onRemove runs last because it removes the block entity that the steps above
            // still read.
            super.onRemove(state, level, pos, newState, isMoving);
        }
    }
}
