/*
 * Wraps one ExampleHost on a new temporary world folder. run feeds it newline-separated command
 * lines and returns what they printed, by pointing System.out at a buffer for the length of the
 * call. openShop and list only build such lines for run.
 */
package com.telverel;

import com.telverel.example.ExampleHost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

// Runs example host lines on a world and gives back everything printed.
final class Host {
    /**
     * Static and never cleared, so it gathers the start-up output of every Host made in the JVM.
     */
    static final ByteArrayOutputStream BOOT = new ByteArrayOutputStream();
    final Path world;
    final ExampleHost host;

    Host() {
        try {
            world = Files.createTempDirectory("telverel-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The mod loads with the first world; what it printed then stays in BOOT.
        host = capture(BOOT, () -> new ExampleHost(world));
    }

    // The owner O (with 5 and 3 diamonds in warehouse slots 0 and 1) places a shop at 0 64 0 and opens it.
    String openShop(String owner) {
        return run("join " + owner + "\ngive " + owner + " telverel:shop 1\nstash " + owner + " 0 minecraft:diamond 5\n"
                + "stash " + owner + " 0 minecraft:diamond 3\nplace 0 64 0\nuse 0 64 0\n");
    }

    // Right-click the slot at x y, press "List Item" on the card at cx cy, type the price, Next, Confirm.
    static String list(int x, int y, int cx, int cy, String price) {
        return "hover " + x + " " + y + "\nclick " + x + " " + y + " right\nclick " + cx + " " + cy
                + "\nclick 305 183\ntype " + price + "\nclick 275 211\nclick 275 211\n";
    }

    String run(String lines) {
        // A fresh buffer per call, so the result holds only these lines' output.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        capture(out, () -> {
            try {
                host.run(new BufferedReader(new StringReader(lines)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        });
        return out.toString();
    }

    private static <T> T capture(ByteArrayOutputStream out, java.util.function.Supplier<T> action) {
        PrintStream old = System.out;
        // Autoflush is on; while action runs, anything any thread prints goes to out, and the
        // finally block puts the old stream back even if action throws.
        System.setOut(new PrintStream(out, true));
        try {
            return action.get();
        } finally {
            System.setOut(old);
        }
    }
}
