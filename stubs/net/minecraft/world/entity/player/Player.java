// Stand-in for Minecraft's Player (not served here): a profile and a permission level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    /**
     * Fixed at construction here, whereas in Minecraft a player's level follows the server's
     * operator list.
     */
    protected final int permissionLevel;
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile, int permissionLevel) {
        super(level, profile.getId());
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public abstract void sendSystemMessage(Component message);
}
