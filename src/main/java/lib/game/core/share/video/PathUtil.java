package lib.game.core.share.video;

import android.os.Environment;

import java.io.File;

public class PathUtil {

    /**
     * True when the clip lies outside public external storage (e.g. in the app's own folders),
     * where the share target cannot read it, so it must be copied to the share path first.
     */
    public static boolean needsCopy(String path) {
        String shared = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String appOwn = shared + "Android" + File.separator;
        String file = new File(path).getAbsolutePath();
        return !file.startsWith(shared) || file.startsWith(appOwn);
    }
}
