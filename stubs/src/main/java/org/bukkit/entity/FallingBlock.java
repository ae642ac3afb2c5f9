// Stand-in for the Paper server API: a thrown block. It never lands here, since nothing moves by itself.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData data;
    private boolean dropItem = true, hurtEntities;

    public FallingBlock(BlockData data) {
        super("falling_block", 0.98, 0.98);
        this.data = data;
    }

    public void setDropItem(boolean drop) { dropItem = drop; }

    public void setHurtEntities(boolean hurt) { hurtEntities = hurt; }
}
