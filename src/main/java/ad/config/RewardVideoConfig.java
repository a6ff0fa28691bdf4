/*
 * Reward-video request settings with a portrait 1080x1920 default image size; the loader rejects
 * an empty userId.
 */
package ad.config;

public class RewardVideoConfig extends AdConfig {
    public RewardVideoConfig() {
        super();
        imageSize = new ImageSize(1080, 1920);
        type = AdType.TYPE_REWARD_VIDEO;
    }

    // 奖励的名称
    public String rewardName;
    // 奖励的数量
    public int rewardAmount;
    // 用户id，必传参数
    public String userId;
    // 附加参数，可选
    public String mediaExtra;
}
