package sdk.game.core.module.promotion.video;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class VideoFileHelper {

    /**
     * The local file of a promotion video: named after its record id, with the extension of its url,
     * in the app's external files. Null when there is no external storage.
     */
    public static File getVideoFile(Context context, String url, int recId) {
        File dir = context.getExternalFilesDir("promotion_video");
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return new File(dir, TextUtils.isEmpty(ext) ? String.valueOf(recId) : recId + "." + ext);
    }
}
