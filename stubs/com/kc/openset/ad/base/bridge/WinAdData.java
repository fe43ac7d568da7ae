/*
 * Both values are set once in the constructor and never change.
 */
package com.kc.openset.ad.base.bridge;

/**
 * Plain stand-in for the host's data on the bid that won: its price and who won.
 */
public class WinAdData {
    private final int winPrice;
    private final String winAdvertisers;

    public WinAdData(int winPrice, String winAdvertisers) {
        this.winPrice = winPrice;
        this.winAdvertisers = winAdvertisers;
    }

    public int getWinPrice() {
        return winPrice;
    }

    public String getWinAdvertisers() {
        return winAdvertisers;
    }
}
