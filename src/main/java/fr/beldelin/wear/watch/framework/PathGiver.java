package fr.beldelin.wear.watch.framework;

/**
 * Handed to every widget by the engine that implements it.
 */
public interface PathGiver {
}
