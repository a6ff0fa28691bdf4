/*
 * Plain mutable settings for one ad request. Subclasses fix the ad type and a default image size
 * in their constructors. The reward loader reads these public fields directly when it builds its
 * request slot.
 */
package ad.config;

import android.content.Context;

public class AdConfig {
    /**
     * Each type carries an integer code; the loader sends the banner code as the native ad type.
     */
    public enum AdType {
        TYPE_BANNER(1),
        TYPE_SPLASH(3),
        TYPE_FULL_SCREEN_VIDEO(8),
        TYPE_REWARD_VIDEO(7);
        int value;
        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public AdType type;
    public Context context;
    public String codeId;
    // 是否支持DeepLink
    public boolean supportDeepLink = true;
    // 图片期望宽高
    public static class ImageSize {
        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int width;
        public int height;
    }
    /**
     * Read without a check when the slot is built, so it must be non-null; both subclasses set it.
     */
    public ImageSize imageSize;
    public boolean expressViewEnabled;
    // 单次拉取广告的数量，默认1
    public int adCount = 1;
    public int orientation = 2;
}
