/*
 * Models a priced item as an optional unit calculation plus a list of tax amounts, and derives its
 * total and daily rate from them. The total uses the calculation when one is set, otherwise the
 * flat amount, and then adds the sum of the taxes. taxInclusive and currencyCode are stored here
 * but enter neither sum.
 */
package br.com.cyroto.s7.models;

import java.util.ArrayList;

/**
 * The price of a coverage or an equipment: one unit calculation plus its taxes.
 */
public class Charge {
    private String currencyCode;
    private boolean taxInclusive;
    private float amount;
    /**
     * Starts empty and has no setter, so it is filled through the list getTaxAmounts returns. An
     * item with no taxes adds 0.
     */
    private ArrayList<TaxAmount> taxAmounts = new ArrayList<>();
    private Calculation calculation;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isTaxInclusive() {
        return taxInclusive;
    }

    public void setTaxInclusive(boolean taxInclusive) {
        this.taxInclusive = taxInclusive;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public ArrayList<TaxAmount> getTaxAmounts() {
        return taxAmounts;
    }

    public Calculation getCalculation() {
        return calculation;
    }

    public void setCalculation(Calculation calculation) {
        this.calculation = calculation;
    }

    /**
     * What the item adds to a total: its calculation (unit charge times quantity), or its amount
     * when it has none, plus its taxes.
     */
    public float getTotalCharge() {
        // For example, a unit charge of 89.90 with quantity 3 gives about 269.70 before taxes. The
        // amount is ignored whenever a calculation is set, even when the quantity is 0.
        float total = calculation != null ? calculation.getUnitCharge() * calculation.getQuantity() : amount;
        return total + getTotalTaxes();
    }

    public float getTotalTaxes() {
        float total = 0;
        for (TaxAmount taxAmount : taxAmounts) {
            total += taxAmount.getTotal();
        }
        return total;
    }

    /**
     * The unit charge when the calculation is per day, otherwise null.
     */
    public Float getDailyRate() {
        // The unit name must equal "Day" exactly, case included. Any other unit, or no calculation
        // at all, gives null, which a caller must check before unboxing.
        if (calculation != null && "Day".equals(calculation.getUnitName())) return calculation.getUnitCharge();
        return null;
    }

    public static class Calculation {
        private int quantity;
        private float unitCharge;
        private String unitName;

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public float getUnitCharge() {
            return unitCharge;
        }

        public void setUnitCharge(float unitCharge) {
            this.unitCharge = unitCharge;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }
    }

    public static class TaxAmount {
        private String description;
        private float percentage;
        /**
         * The absolute tax value that getTotalTaxes sums; percentage is kept but used in no sum
         * here.
         */
        private float total;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public float getPercentage() {
            return percentage;
        }

        public void setPercentage(float percentage) {
            this.percentage = percentage;
        }

        public float getTotal() {
            return total;
        }

        public void setTotal(float total) {
            this.total = total;
        }
    }
}
