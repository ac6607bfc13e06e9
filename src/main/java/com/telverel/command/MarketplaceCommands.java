/*
 * Registers operator-only commands under rpg_marketplace admin that inspect and manage other
 * players' shops through the marketplace database. The command tree routes to five handlers:
 * listing all shops, listing one player's shops, closing a player's shops, teleporting to a shop,
 * and paging a player's audit log. Each handler that takes a target resolves it to profiles and
 * uses only the first. Handlers return 1 on success and 0 on failure. All handlers except the
 * all-shops listing catch any exception and report its message to the command source. Closing and
 * teleporting write audit entries under the acting admin's name.
 */
package com.telverel.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.telverel.db.MarketplaceDBManager;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class MarketplaceCommands {

    /**
     * The permission check sits on the admin node, so every subcommand is reachable only through
     * it. audit-log without a page runs page 1, and the page argument rejects values below 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("rpg_marketplace")
                        .then(Commands.literal("admin")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.literal("list-shops")
                                        .executes(MarketplaceCommands::adminListAllShops)
                                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                                .executes(MarketplaceCommands::adminListPlayerShops)
                                        )
                                )
                                .then(Commands.literal("close-shop")
                                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                                .executes(MarketplaceCommands::adminClosePlayerShops)
                                        )
                                )
                                .then(Commands.literal("teleport-to-shop")
                                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                                .executes(MarketplaceCommands::adminTeleportToPlayerShop)
                                        )
                                )
                                .then(Commands.literal("audit-log")
                                        .then(Commands.argument("target", GameProfileArgument.gameProfile())
                                                .executes(ctx -> adminAuditLog(ctx, 1))
                                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> adminAuditLog(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                                                )
                                        )
                                )
                        )
        );
    }

    private static int adminListAllShops(CommandContext<CommandSourceStack> context) {
        // This handler has no try block, so a database error here propagates out of the method
        // instead of producing a localized failure message.
        List<MarketplaceDBManager.ShopRecord> shops = MarketplaceDBManager.getAllShops();
        if (shops.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.no_active_shops"), false);
            return 1;
        }

        context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.active_shops_header"), false);
        for (MarketplaceDBManager.ShopRecord r : shops) {
            // r is a fresh variable on each iteration and so effectively final, which lets each
            // deferred message supplier capture it.
            context.getSource().sendSuccess(() -> Component.literal(String.format("- Placer: %s | World: %s | Pos: %d, %d, %d", r.ownerUuid.toString(), r.worldId, r.x, r.y, r.z)), false);
        }
        return 1;
    }

    private static int adminListPlayerShops(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_not_found"));
                return 0;
            }

            // A selector can match several profiles; only the first one the collection returns is
            // listed.
            GameProfile profile = profiles.iterator().next();
            UUID uuid = profile.getId();

            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(uuid);
            if (shops.isEmpty()) {
                context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.player_no_active_shops", profile.getName()), false);
                return 1;
            }

            context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.player_shops_header", profile.getName()), false);
            for (MarketplaceDBManager.ShopCoords c : shops) {
                context.getSource().sendSuccess(() -> Component.literal(String.format("- Pos: %d, %d, %d | World: %s", c.x, c.y, c.z, c.worldId)), false);
            }
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("telverel.msg.list_shops_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminClosePlayerShops(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_not_found"));
                return 0;
            }

            GameProfile profile = profiles.iterator().next();
            UUID targetUuid = profile.getId();
            String targetName = profile.getName();

            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(targetUuid);
            if (shops.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_no_shops_close", targetName));
                return 0;
            }

            // A console source has no entity, so in that case the audit entry names the actor
            // "Server".
            String adminName = context.getSource().getEntity() != null ? context.getSource().getEntity().getScoreboardName() : "Server";

            IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
            
            // Release warehouse slots locked by shop listings; keys are "tab:slot"
            whApi.getLockedSlots(targetUuid).forEach((key, lockReason) -> {
                // Every lock on the owner's warehouse whose reason starts with "Shop Listing" is
                // released, across all tabs, before any shop is deregistered. A key "3:17" unlocks
                // tab 3, slot 17. A key that does not split into two integers throws, and the
                // outer catch reports it after any earlier unlocks have already happened and
                // before any shop is removed.
                if (lockReason != null && lockReason.startsWith("Shop Listing")) {
                    String[] parts = key.split(":");
                    int tab = Integer.parseInt(parts[0]);
                    int slot = Integer.parseInt(parts[1]);
                    whApi.unlockSlot(targetUuid, tab, slot);
                }
            });

            int closedCount = 0;
            for (MarketplaceDBManager.ShopCoords c : shops) {
                // The database entry is removed first. The block is cleared only when its
                // dimension exists and its chunk is loaded, so shops in unloaded chunks are
                // deregistered but their blocks remain in the world.
                MarketplaceDBManager.deregisterShop(c.worldId, c.x, c.y, c.z);

                // An invalid stored world id makes ResourceLocation.parse throw, which ends the
                // loop through the catch after the earlier shops are already closed.
                ServerLevel level = context.getSource().getServer().getLevel(
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.worldId))
                );
                if (level != null) {
                    BlockPos pos = new BlockPos(c.x, c.y, c.z);
                    if (level.isLoaded(pos)) {
                        // UPDATE_ALL notifies neighbouring blocks and sends the change to clients.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }

                // One audit entry is written for each deregistered shop, even when its block was
                // not cleared, and the count includes those shops.
                MarketplaceDBManager.logAudit(adminName, "Closed shop of " + targetName + " at " + c.worldId + " (" + c.x + "," + c.y + "," + c.z + ")");
                closedCount++;
            }

            // Lambdas may only capture effectively final locals, so the mutated counter is copied
            // before the message supplier uses it. Passing true also broadcasts the result to
            // other operators.
            final int finalClosedCount = closedCount;
            context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.close_shops_success", finalClosedCount, targetName), true);

            // getPlayer returns null when the owner is offline, and then no notice is sent.
            ServerPlayer onlinePlayer = context.getSource().getServer().getPlayerList().getPlayer(targetUuid);
            if (onlinePlayer != null) {
                onlinePlayer.sendSystemMessage(Component.translatable("telverel.msg.admin_closed_shops"));
            }

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("telverel.msg.close_shops_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminTeleportToPlayerShop(CommandContext<CommandSourceStack> context) {
        try {
            // Throws when the command is run without a player, and the catch turns that into a
            // teleport error message.
            ServerPlayer admin = context.getSource().getPlayerOrException();
            Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_not_found"));
                return 0;
            }

            GameProfile profile = profiles.iterator().next();
            UUID targetUuid = profile.getId();
            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(targetUuid);
            if (shops.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_no_shops_teleport", profile.getName()));
                return 0;
            }

            // Only the first shop the database returns is used. The admin lands on the centre of
            // the block's top face, one block above its origin, keeping their current facing.
            MarketplaceDBManager.ShopCoords c = shops.get(0);
            ServerLevel level = context.getSource().getServer().getLevel(
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.worldId))
            );

            if (level != null) {
                admin.teleportTo(level, c.x + 0.5, c.y + 1.0, c.z + 0.5, admin.getYRot(), admin.getXRot());
                context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.teleport_success", profile.getName(), c.x, c.y, c.z), true);
                
                String adminName = admin.getScoreboardName();
                // The audit entry is written only after a successful teleport, and it records
                // coordinates without the world id.
                MarketplaceDBManager.logAudit(adminName, "Teleported to shop of " + profile.getName() + " at " + c.x + "," + c.y + "," + c.z);
                return 1;
            } else {
                // Reached when the stored world id names a dimension the server does not have;
                // nothing is logged.
                context.getSource().sendFailure(Component.translatable("telverel.msg.dimension_not_loaded"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("telverel.msg.teleport_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminAuditLog(CommandContext<CommandSourceStack> context, int page) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().sendFailure(Component.translatable("telverel.msg.player_not_found"));
                return 0;
            }

            GameProfile profile = profiles.iterator().next();
            String playerName = profile.getName();

            // Logs are looked up by the profile's name rather than its UUID, ten entries per page.
            // An empty result for any page number gets the no-logs message naming that page.
            List<String> logs = MarketplaceDBManager.getPlayerAuditLogs(playerName, page, 10);
            if (logs.isEmpty()) {
                context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.audit_no_logs", playerName, page), false);
                return 1;
            }

            context.getSource().sendSuccess(() -> Component.translatable("telverel.msg.audit_header", playerName, page), false);
            for (String log : logs) {
                context.getSource().sendSuccess(() -> Component.literal(log), false);
            }

            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("telverel.msg.error", e.getMessage()));
            return 0;
        }
    }
}
