// Stand-in for the warehouse mod's loader bridge: registration, payloads and menus.
package com.rpgwarehouse.storage.platform;

import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public interface PlatformHelper {
    <T extends Block> Supplier<T> registerBlock(String name, Supplier<T> block);
    <T extends Item> Supplier<T> registerItem(String name, Supplier<T> item);
    <T extends BlockEntity> Supplier<BlockEntityType<T>> registerBlockEntityType(String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block> block);
    <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenuType(String name, MenuFactory<T> factory);
    void registerCommands(Consumer<CommandDispatcher<CommandSourceStack>> registrar);
    void registerServerStarting(Consumer<MinecraftServer> callback);
    <M extends AbstractContainerMenu> void registerScreen(Supplier<MenuType<M>> type, ScreenFactory<M> factory);
    <T extends BlockEntity> void registerBlockEntityRenderer(Supplier<BlockEntityType<T>> type, BlockEntityRendererProvider<T> provider);
    <T extends CustomPacketPayload> void registerC2SPayload(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec);
    <T extends CustomPacketPayload> void registerS2CPayload(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec);
    <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, PacketHandler<T> handler);
    <T extends CustomPacketPayload> void registerClientReceiver(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, PacketHandler<T> handler);
    void sendToServer(CustomPacketPayload payload);
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
    void openMenu(ServerPlayer player, MenuProvider provider);

    interface MenuFactory<T extends AbstractContainerMenu> { T create(int syncId, Inventory inventory, RegistryFriendlyByteBuf buf); }
    interface ScreenFactory<M extends AbstractContainerMenu> { Screen create(M menu, Inventory inventory, Component title); }
    // A client receiver gets null for the player.
    interface PacketHandler<T> { void handle(T payload, ServerPlayer player); }
    interface MenuProvider {
        MenuType<?> getMenuType();
        void writeBuffer(RegistryFriendlyByteBuf buf);
        Component getDisplayName();
        AbstractContainerMenu createMenu(int syncId, Inventory playerInventory);
    }
}
