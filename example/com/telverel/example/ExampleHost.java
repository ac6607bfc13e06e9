/*
 * Runs the marketplace mod from a text script. main opens a world directory, which is the first
 * argument or else a new temporary one, and passes standard input to run. run strips each line,
 * skips blank lines and lines starting with #, echoes the rest and hands each to perform. perform
 * dispatches on the first word: some verbs act on the server or console, and others send input to
 * the client's open screen. place, use, break and cmd act as the player that the last join made
 * the client's player. A failing line prints an error and the script carries on, and queued client
 * work is drained after every line.
 */
package com.telverel.example;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;
import com.telverel.TelveRelMod;
import com.telverel.client.TelveRelClient;
import com.telverel.registry.MarketplaceRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The host's part: starts the stand-in server and client, loads the mod as the loader would, then
 * turns each line it reads into what a player or the server console does, one action a line.
 */
public class ExampleHost {
    // The loader loads the mod once per process; a test may start several worlds.
    private static boolean modLoaded;

    /**
     * One server per host, built on the host's world directory; restart stops and starts this same
     * object.
     */
    private final MinecraftServer server;
    private final Minecraft client = Minecraft.getInstance();
    /**
     * The last position given to hover or click, kept between lines so that scroll, screen and
     * later frames use it.
     */
    private int mouseX;
    private int mouseY;

    public ExampleHost(Path worldDir) {
        if (!modLoaded) {
            TelveRelMod.init();
            TelveRelClient.init();
            modLoaded = true;
        }
        // The server starts only after the mod's init has run, so a second host in the same
        // process starts its world without initialising again.
        server = new MinecraftServer(worldDir);
        Platform.startServer(server);
    }

    public static void main(String[] args) throws IOException {
        // With no argument, a fresh directory prefixed "telverel-world" is used, so each such run
        // starts from an empty world.
        Path worldDir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("telverel-world");
        new ExampleHost(worldDir).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public void run(BufferedReader in) throws IOException {
        // readLine returns null at end of input, which ends the script.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A bad line only prints "error: …" and the script goes on. Examples are a missing
            // argument (ArrayIndexOutOfBoundsException), a player who is not online
            // (IllegalArgumentException), a non-number (NumberFormatException), or screen input
            // while no screen is open (NullPointerException).
            try {
                perform(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            // Work queued for the client thread runs before the next line, as between two frames.
            client.runAllTasks();
        }
    }

    private void perform(String line) {
        // Splitting on single spaces makes a[0] the verb. rest keeps everything after the verb
        // with its inner spaces, so "cmd say hi there" gives rest "say hi there".
        String[] a = line.split(" ");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "join" -> {
                // The UUID comes only from the name, so the same name rejoining after leave or
                // restart gets the same warehouse data. The joined player becomes the client's
                // player and replaces any earlier one.
                ServerPlayer player = server.getPlayerList().join(new GameProfile(offlineUuid(a[1]), a[1]));
                client.setScreen(null);
                client.player = new LocalPlayer(player);
                client.level = client.player.level();
            }
            case "leave" -> {
                ServerPlayer player = player(a[1]);
                // The client's player is cleared only if it is the one leaving; other players
                // leave without touching the client.
                if (client.player != null && client.player.getUUID().equals(player.getUUID())) {
                    client.setScreen(null);
                    client.player = null;
                }
                server.getPlayerList().remove(player);
            }
            // orElseThrow throws NoSuchElementException for a name the profile cache does not
            // hold, and run reports it as an error.
            case "op" -> server.getPlayerList().op(server.getProfileCache().get(a[1]).orElseThrow());
            case "give" -> {
                ItemStack stack = stack(a[2], a[3]);
                // The count is printed before add, because add may shrink the stack as it places
                // it.
                System.out.println("Gave " + stack.getCount() + " [" + stack.getHoverName().getString() + "] to " + a[1]);
                player(a[1]).getInventory().add(stack);
            }
            case "stash" -> {
                ServerPlayer player = player(a[1]);
                // Arguments are player, tab, item id and count, as in "stash Alex 0
                // minecraft:diamond 5"; a negative slot from insertItem means no room.
                if (api().insertItem(player.getUUID(), Integer.parseInt(a[2]), stack(a[3], a[4])) < 0) {
                    System.out.println("warehouse tab " + a[2] + " is full");
                }
            }
            case "place" -> {
                ServerPlayer player = clientPlayer();
                ItemStack shopItem = ItemStack.EMPTY;
                // Only the 36 player inventory slots are searched, and the first shop item found
                // is used, whatever is in the main hand.
                for (int i = 0; i < 36; i++) {
                    if (player.getInventory().getItem(i).is(MarketplaceRegistry.SHOP_ITEM.get())) {
                        shopItem = player.getInventory().getItem(i);
                        break;
                    }
                }
                if (shopItem.isEmpty()) {
                    System.out.println(player.getScoreboardName() + " has no shop to place");
                    return;
                }
                player.gameMode.useItemOn(player, player.serverLevel(), shopItem, InteractionHand.MAIN_HAND, new BlockHitResult(pos(a)));
            }
            case "use" -> {
                ServerPlayer player = clientPlayer();
                // An empty stack makes this a plain interaction with the block at the position
                // rather than an item use.
                player.gameMode.useItemOn(player, player.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(pos(a)));
            }
            case "break" -> {
                // The client only starts breaking a block that cracks for it; the server checks again.
                BlockState state = client.level.getBlockState(pos(a));
                // The || short-circuits, so the server is asked to destroy the block only when the
                // client sees non-zero progress.
                if (state.getDestroyProgress(client.player, client.level, pos(a)) <= 0 || !clientPlayer().gameMode.destroyBlock(pos(a))) {
                    System.out.println("the block does not break");
                }
            }
            // cmd runs with the client player's permissions and console with the server's; both
            // take the whole rest of the line.
            case "cmd" -> server.getCommands().performPrefixedCommand(clientPlayer().createCommandSourceStack(), rest);
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "hover" -> moveMouse(a[1], a[2]);
            case "click" -> {
                moveMouse(a[1], a[2]);
                // The optional fourth word "right" sends button 1; anything else, or nothing,
                // sends button 0.
                client.screen.mouseClicked(mouseX, mouseY, a.length > 3 && a[3].equals("right") ? 1 : 0);
            }
            // Every character of rest, spaces included, is sent as its own charTyped call.
            case "type" -> rest.chars().forEach(c -> client.screen.charTyped((char) c, 0));
            case "key" -> client.screen.keyPressed(Integer.parseInt(a[1]), 0, 0);
            // The vertical scroll amount is a[1], applied at the last mouse position.
            case "scroll" -> client.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[1]));
            case "screen" -> {
                if (client.screen == null) {
                    System.out.println("no screen is open");
                    return;
                }
                frame().drawn.forEach(System.out::println);
            }
            case "close" -> client.screen.onClose();
            case "look" -> {
                // Only a block entity whose type has a renderer registered through Platform can be
                // drawn; the calls it recorded are printed.
                BlockEntity be = client.level.getBlockEntity(pos(a));
                @SuppressWarnings("unchecked")
                BlockEntityRenderer<BlockEntity> renderer = be == null ? null : (BlockEntityRenderer<BlockEntity>) Platform.renderer(be.getType());
                if (renderer == null) {
                    System.out.println("nothing is drawn there");
                    return;
                }
                MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
                renderer.render(be, 0, new PoseStack(), buffer, 0xF000F0, 0);
                buffer.drawn.forEach(System.out::println);
            }
            case "tick" -> {
                // Counts down from the given number, so "tick 0" or a negative number runs no
                // ticks.
                for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick();
            }
            case "inv" -> printInventory(player(a[1]));
            case "restart" -> {
                // The screen is closed first, so nothing on the client keeps acting on the menu of
                // the stopped world.
                client.setScreen(null);
                Platform.stopServer(server);
                Platform.startServer(server);
            }
            default -> System.out.println("unknown line: " + line);
        }
    }

    /**
     * Prints non-empty player slots, then, for each unlocked tab, every slot that holds an item or
     * is locked. It ends with one balance line per configured currency group.
     */
    private void printInventory(ServerPlayer player) {
        System.out.println(player.getScoreboardName() + "'s inventory:");
        for (int i = 0; i < 36; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) System.out.println("  slot " + i + ": " + describe(stack));
        }
        UUID uuid = player.getUUID();
        // Every tab has columns × rows slots, for example 9 × 6 = 54.
        int slots = ModConfig.get().columns * ModConfig.get().rows;
        Map<String, String> locks = api().getLockedSlots(uuid);
        for (int tab = 0; tab < api().getUnlockedTabs(uuid); tab++) {
            System.out.println("  warehouse tab " + tab + ":");
            for (int slot = 0; slot < slots; slot++) {
                ItemStack stack = api().getItem(uuid, tab, slot);
                // Lock keys have the form "tab:slot", so tab 1 slot 12 is "1:12".
                String lock = locks.get(tab + ":" + slot);
                if (!stack.isEmpty() || lock != null) {
                    System.out.println("    slot " + slot + ": " + describe(stack) + (lock != null ? " [locked: " + lock + "]" : ""));
                }
            }
        }
        for (String group : ModConfig.get().currencyGroups.keySet()) {
            System.out.println("  balance " + group + ": " + api().getBalance(player, group));
        }
    }

    /**
     * Renders one frame of the open screen at the current mouse position and returns the graphics
     * object with what it recorded.
     */
    private GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    // The game draws frames all the time, so the hovered slot follows the mouse before a click.
    private void moveMouse(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
        frame();
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /**
     * The server-side player whose UUID matches the client's player; a join must come first.
     */
    private ServerPlayer clientPlayer() {
        return server.getPlayerList().getPlayer(client.player.getUUID());
    }

    private static IWarehouseAPI api() {
        return RPGWarehouseMod.getAPI();
    }

    /**
     * The id is parsed as a resource location, as in "minecraft:diamond", and count gives the
     * stack size.
     */
    private static ItemStack stack(String id, String count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), Integer.parseInt(count));
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /**
     * nameUUIDFromBytes gives a name-based (type 3) UUID, so the result is fixed for each name.
     */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Produces "empty" or a count and display name, such as "5 Diamond".
     */
    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + stack.getHoverName().getString();
    }
}
