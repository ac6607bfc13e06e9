// Stand-in for the warehouse mod's config: JSON in the server's config folder, read at every server start.
package com.rpgwarehouse.storage.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig instance = new ModConfig();
    private static Path file;

    public int columns = 9;
    public int rows = 6;
    public int maxMarketplaceListingsPerShop = 8;
    public int maxMarketplacesPerPlayer = 24;
    public Map<String, String> currencyGroups = new LinkedHashMap<>();

    {
        currencyGroups.put("emerald", "minecraft:emerald");
        currencyGroups.put("diamond", "minecraft:diamond");
    }

    public static ModConfig get() {
        return instance;
    }

    // Stand-in: the loader's config folder; a missing file is written with the defaults.
    public static void load(Path configDir) {
        file = configDir.resolve("rpgwarehouse.json");
        try {
            if (Files.exists(file)) {
                instance = GSON.fromJson(Files.readString(file), ModConfig.class);
            } else {
                instance = new ModConfig();
                save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(instance));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
