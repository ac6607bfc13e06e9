// Stand-in for the warehouse mod's platform access: here it plays the mod loader for server and client in one process.
package com.rpgwarehouse.storage.platform;

import com.mojang.brigadier.CommandDispatcher;
import com.rpgwarehouse.storage.config.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelResource;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class Platform {
    // The loader knows which mod it is loading; in this build that is always the marketplace.
    public static final String MOD_NAMESPACE = "telverel";
    private static final PlatformHelper HELPER = new Loader();
    private static final List<Consumer<CommandDispatcher<CommandSourceStack>>> COMMANDS = new ArrayList<>();
    private static final List<Consumer<MinecraftServer>> STARTING = new ArrayList<>();
    private static final Map<MenuType<?>, PlatformHelper.ScreenFactory<?>> SCREENS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> RENDERERS = new HashMap<>();
    private static final Map<ResourceLocation, StreamCodec> CODECS = new HashMap<>();
    // A payload type goes one way only, so server and client receivers share one map.
    private static final Map<ResourceLocation, PlatformHelper.PacketHandler> RECEIVERS = new HashMap<>();
    private static MinecraftServer server;
    private static int containerId;

    public static PlatformHelper get() { return HELPER; }

    // Stand-in: the loader starting a world, then the mod's config, commands and start callbacks.
    public static void startServer(MinecraftServer s) {
        server = s;
        s.start();
        ModConfig.load(s.getWorldPath(LevelResource.ROOT).resolve("config"));
        COMMANDS.forEach(c -> c.accept(s.getCommands().getDispatcher()));
        STARTING.forEach(c -> c.accept(s));
    }

    public static void stopServer(MinecraftServer s) { s.stop(); }

    public static BlockEntityRenderer<?> renderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider provider = RENDERERS.get(type);
        return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
    }

    private static boolean isClientPlayer(ServerPlayer player) {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    // The payload goes through its codec both ways, as over a real connection.
    private static void deliver(CustomPacketPayload payload, ServerPlayer player) {
        StreamCodec codec = CODECS.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
        codec.encode(buf, payload);
        RECEIVERS.get(payload.type().id()).handle(codec.decode(buf), player);
    }

    private static ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath(MOD_NAMESPACE, name); }

    private static class Loader implements PlatformHelper {
        public <T extends Block> Supplier<T> registerBlock(String name, Supplier<T> block) {
            T value = BuiltInRegistries.BLOCK.register(id(name), block.get());
            return () -> value;
        }

        public <T extends Item> Supplier<T> registerItem(String name, Supplier<T> item) {
            T value = BuiltInRegistries.ITEM.register(id(name), item.get());
            return () -> value;
        }

        public <T extends BlockEntity> Supplier<BlockEntityType<T>> registerBlockEntityType(String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block> block) {
            BlockEntityType<T> type = new BlockEntityType<>(factory, Set.of(block.get()));
            return () -> type;
        }

        public <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenuType(String name, MenuFactory<T> factory) {
            MenuType<T> type = new MenuType<>(factory::create);
            return () -> type;
        }

        public void registerCommands(Consumer<CommandDispatcher<CommandSourceStack>> registrar) { COMMANDS.add(registrar); }
        public void registerServerStarting(Consumer<MinecraftServer> callback) { STARTING.add(callback); }
        public <M extends AbstractContainerMenu> void registerScreen(Supplier<MenuType<M>> type, ScreenFactory<M> factory) { SCREENS.put(type.get(), factory); }
        public <T extends BlockEntity> void registerBlockEntityRenderer(Supplier<BlockEntityType<T>> type, BlockEntityRendererProvider<T> provider) { RENDERERS.put(type.get(), provider); }
        public <T extends CustomPacketPayload> void registerC2SPayload(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) { CODECS.put(type.id(), codec); }
        public <T extends CustomPacketPayload> void registerS2CPayload(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) { CODECS.put(type.id(), codec); }

        public <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, PacketHandler<T> handler) {
            CODECS.put(type.id(), codec);
            RECEIVERS.put(type.id(), handler);
        }

        public <T extends CustomPacketPayload> void registerClientReceiver(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, PacketHandler<T> handler) {
            CODECS.put(type.id(), codec);
            RECEIVERS.put(type.id(), handler);
        }

        public void sendToServer(CustomPacketPayload payload) {
            deliver(payload, server.getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID()));
        }

        // Only the client's own player has a client in this process; a payload for anyone else is dropped.
        public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
            if (isClientPlayer(player)) deliver(payload, null);
        }

        public void openMenu(ServerPlayer player, MenuProvider provider) {
            int id = ++containerId;
            player.containerMenu = provider.createMenu(id, player.getInventory());
            if (!isClientPlayer(player)) return;
            LocalPlayer local = Minecraft.getInstance().player;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
            provider.writeBuffer(buf);
            AbstractContainerMenu menu = provider.getMenuType().create(id, local.getInventory(), buf);
            local.containerMenu = menu;
            ScreenFactory factory = SCREENS.get(provider.getMenuType());
            Minecraft.getInstance().setScreen(factory.create(menu, local.getInventory(), provider.getDisplayName()));
        }
    }
}
