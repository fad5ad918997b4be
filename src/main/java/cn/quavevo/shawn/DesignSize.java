/*
 * Mutable design width and height used to scale the engine view.
 */
package cn.quavevo.shawn;

public class DesignSize {
	public DesignSize(int w, int h) {
		width = w;
		height = h;
	}

	public int width;
	public int height;
}
