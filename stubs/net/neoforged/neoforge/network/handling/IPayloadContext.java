// Stand-in for NeoForge 21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
