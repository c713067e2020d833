package fr.beldelin.wear.watch.framework.interactivearea;

public interface IInteractiveAreaUser {

	/**
	 * Regenerate the backgrounds and redraw the face.
	 */
	void computeWatchFaceStyle();
}
