package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

/**
 * Stand-in for the ad service's GDT native ad source: its mapping of the mediation's bidding
 * loss reasons to GDT's loss codes.
 */
public final class GdtCustomerNative {
    /** GDT: lost on price. */
    static final int GDT_LOSS_PRICE = 1;
    /** GDT: other reason. */
    static final int GDT_LOSS_OTHER = 10001;

    private GdtCustomerNative() {
    }

    /** Mediation reason 1 (lower price) maps to GDT's price loss, every other to "other". */
    public static int getGdtBiddingLossReason(int loseReason) {
        return loseReason == 1 ? GDT_LOSS_PRICE : GDT_LOSS_OTHER;
    }
}
