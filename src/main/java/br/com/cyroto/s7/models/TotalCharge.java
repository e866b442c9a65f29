/*
 * Holds the estimated total, the rate total and the currency code of a rental quote; both float
 * amounts are 0 until set and no arithmetic ties them together.
 */
package br.com.cyroto.s7.models;

public class TotalCharge {
    private float estimatedTotalAmount;
    private float rateTotalAmount;
    private String currencyCode;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public float getRateTotalAmount() {
        return rateTotalAmount;
    }

    public void setRateTotalAmount(float rateTotalAmount) {
        this.rateTotalAmount = rateTotalAmount;
    }

    public float getEstimatedTotalAmount() {
        return estimatedTotalAmount;
    }

    public void setEstimatedTotalAmount(float estimatedTotalAmount) {
        this.estimatedTotalAmount = estimatedTotalAmount;
    }
}
