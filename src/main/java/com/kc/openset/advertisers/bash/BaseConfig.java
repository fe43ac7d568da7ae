/*
 * Second price from a bid: 1001 × 9 = 9009, floor-divided by 10 gives 900.
 */
package com.kc.openset.advertisers.bash;

public class BaseConfig {

    /**
     * 上报二价：自身出价的90%，向下取整
     */
    public static int getSecondPrice(int price) {
        return Math.floorDiv(price * 9, 10);
    }
}
