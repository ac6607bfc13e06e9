// Stand-in for DataFixerUpper's MapCodec: blocks name one; nothing here decodes blocks from data.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
