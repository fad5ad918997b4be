package cn.quavevo.shawn;

public class DesignResolutionTable {
	/**
	 * Maps engine mode to design resolution. Unknown modes return 0x0.
	 */
	public static DesignSize getDesignSize(int engineMode) {		
		DesignSize size = new DesignSize(0, 0);
		switch (engineMode) {
		case 0:
			size.width = 640;
			size.height = 480;
			break;
		case 1:
			size.width = 640;
			size.height = 1000;
			break;
		case 240:
			size.width = 828;
			size.height = 852;
			break;
		case 241:
			size.width = 640;
			size.height = 660;
			break;
		default:
			break;
		}
		return size;
	}
}
