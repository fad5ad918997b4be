/*
 * Maps each engine mode to a fixed design resolution. Unknown modes get 0x0, which start rejects
 * before dividing by it.
 */
package cn.quavevo.shawn;

public class DesignResolutionTable {
	public static DesignSize getDesignSize(int engineMode) {		
		DesignSize size = new DesignSize(0, 0);
		switch (engineMode) {
		case C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM:
			size.width = 640;
			size.height = 480;
			break;
		case C2dxManager.ENGINE_MODE_PLAYER_CHAT:
			size.width = 640;
			size.height = 1000;
			break;
		case C2dxManager.ENGINE_MODE_GAME_RE:
			size.width = 828;
			size.height = 852;
			break;
		case C2dxManager.ENGINE_MODE_GAME_NN:
			size.width = 640;
			size.height = 660;
			break;
		default:
			break;
		}
		return size;
	}
}
