package com.galrifen.qce.util;

public class EntityStateHolder { // Holds the last edited state of a player
    /**
     * One instance shared by every caller, so each edit replaces the last one.
     */
    public static final EntityState INSTANCE = new EntityState();
}
