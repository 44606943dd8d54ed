// Stand-in for FML (NeoForge 21.1) (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
