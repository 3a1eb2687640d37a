// Stand-in for Forge's @Mod annotation, not Forge's code.
package net.minecraftforge.fml.common;

public @interface Mod {
    String value();
}
