// Stand-in for the Paper server API: a display entity showing one block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block;

    public BlockDisplay() { super("block_display"); }

    public void setBlock(BlockData block) { this.block = block; }

    public BlockData getBlock() { return block; }
}
