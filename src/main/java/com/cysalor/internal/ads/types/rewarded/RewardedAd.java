package com.cysalor.internal.ads.types.rewarded;

import com.cysalor.internal.ads.types.container.VastAd;

/**
 * Rewarded video creative: a VAST ad that carries a reward name and value, which the parser sets
 * and getReward wraps in an AirnowReward.
 */
public class RewardedAd extends VastAd
{

    /**
     * Ad type ID.
     */
    public static final int TYPE_ID = 8;

    // Reward fields
    private String mRewardName;
    private int mRewardValue;

    @Override
    public Class<? extends RewardedAdParser> getParser()
    {
        return null;
    }

    @Override
    public int getAdTypeId()
    {
        return TYPE_ID;
    }

    protected void setRewardName(String rewardName)
    {
        mRewardName = rewardName;
    }

    protected void setRewardValue(int rewardValue)
    {
        mRewardValue = rewardValue;
    }

    public AirnowReward getReward()
    {
        // Always reports success. AirnowReward turns a negative value into 0, and the name is null
        // if it was never set.
        return AirnowReward.success(mRewardName, mRewardValue);
    }

}
