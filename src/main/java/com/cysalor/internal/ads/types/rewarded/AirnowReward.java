package com.cysalor.internal.ads.types.rewarded;

/**
 * The Airnow rewarded video reward item.
 */
public final class AirnowReward {

    /**
     * Default reward value.
     */
    public static final int DEFAULT_REWARD_AMOUNT = 0;

    /**
     * Empty reward label.
     */
    public static final String NO_REWARD_LABEL = "";

    /**
     * Denotes that the reward has transferred correctly.
     */
    private final boolean successful;

    /**
     * The reward label is the name of the type of the reward granted.
     */
    private final String label;

    /**
     * The reward amount is the quantity of the reward granted, associated with its {@link #label}.
     */
    private final int amount;

    private AirnowReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        // Negative amounts are clamped to DEFAULT_REWARD_AMOUNT, so getAmount never returns below
        // zero. For example, -5 becomes 0, while 0 and positive values pass through unchanged.
        this.amount = amount < 0 ? DEFAULT_REWARD_AMOUNT : amount;
    }

    /**
     * Gets a new {@code AirnowReward} instance, indicating that no reward has transferred.
     *
     * @return A new {@code AirnowReward} instance.
     */
    public static AirnowReward failure() {
        // A failed reward always carries an empty label and a zero amount, the same values as
        // NO_REWARD_LABEL and DEFAULT_REWARD_AMOUNT.
        return new AirnowReward(false, "", DEFAULT_REWARD_AMOUNT);
    }

    /**
     * Gets a new {@code AirnowReward} instance.
     *
     * @param label  The label of the reward to grant.
     * @param amount The amount of the reward to grant.
     * @return A new {@code AirnowReward} instance.
     */
    public static AirnowReward success(String label, int amount) {
        // The label is stored as given, null included; only the amount is normalized.
        return new AirnowReward(true, label, amount);
    }

    /**
     * Gets the amount of the reward.
     *
     * @return The amount value that represents the quantity of the rewarded currency item granted to the user.
     */
    public final int getAmount() {
        return amount;
    }

    /**
     * Gets the type of the reward. This field corresponds to the type of the entity for which the {@link #amount} must
     * be granted.<p>Examples could be: coins, gold, lives, diamonds, etc.
     *
     * @return The label associated to the currency item granted to the user.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Checks whether the reward transferred successfully.
     *
     * @return {@code true} when the rewarding was successful, {@code false} otherwise.
     */
    public final boolean isSuccessful() {
        return successful;
    }
}
