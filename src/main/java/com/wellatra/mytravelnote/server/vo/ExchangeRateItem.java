/*
 * Holds one exchange rate as an identifier string and a double rate, with plain getters and
 * setters.
 */
package com.wellatra.mytravelnote.server.vo;

public class ExchangeRateItem {
    private String exid;
    private double rate;

    public String getExid() {
        return exid;
    }

    public double getRate() {
        return rate;
    }

    public void setExid(String exid) {
        this.exid = exid;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
