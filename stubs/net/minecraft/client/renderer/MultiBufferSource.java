// Stand-in for the game's MultiBufferSource: BufferSource records what world renderers draw into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        // One readable line per drawn text or item, e.g. `item Emerald x5 at 0.50,1.25,0.50`.
        public final List<String> drawn = new ArrayList<>();
    }
}
