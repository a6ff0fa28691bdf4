/*
 * Banner request settings with a default 600x257 image size.
 */
package ad.config;

public class BannerConfig extends AdConfig {
    public BannerConfig() {
        super();
        imageSize = new ImageSize(600, 257);
        type = AdType.TYPE_BANNER;
    }
}
