/*
 * Holds a list of ExchangeRateItem entries and a separate count; setting one never updates the
 * other, so the two can disagree.
 */
package com.wellatra.mytravelnote.server.vo;

import java.util.List;

public class ExchangeRateResponse {
    private int count;
    private List<ExchangeRateItem> rates;

    public int getCount() {
        return count;
    }

    public List<ExchangeRateItem> getRates() {
        return rates;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRates(List<ExchangeRateItem> rates) {
        this.rates = rates;
    }
}
