/*
 * Describes a priced coverage option: its code, a required flag, a charge and a nested Coverage
 * with localized texts. Coverage picks its description and text by the language in the global
 * config on each call, and falls back to the US value when the BR or ES one is missing.
 * generatePrefString writes only the nested coverage code, so coverage must be set before it is
 * called.
 */
package br.com.cyroto.s7.models;

import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.util.GenerateXMLPref;

public class PricedCoverage implements GenerateXMLPref {

    /**
     * Separate from coverage.getCode(); the XML output uses the nested coverage code, not this
     * one.
     */
    private String code;
    private Coverage coverage;
    private boolean required;
    private Charge charge;

    public PricedCoverage() {
        super();

    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Charge getCharge() {
        return charge;
    }

    public void setCharge(Charge charge) {
        this.charge = charge;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoverage(Coverage coverage) {
        this.coverage = coverage;
    }

    public Coverage getCoverage() {
        return coverage;
    }

    @Override
    public String generatePrefString() {
        // Throws if coverage is null. With a coverage code of "CDW" the result is
        // <PricedCoverage><Coverage CoverageType="CDW" /></PricedCoverage>.
        return "<PricedCoverage>"
                + "<Coverage CoverageType=\"" + coverage.getCode() + "\" />"
                + "</PricedCoverage>";
    }

    /**
     * Stores per-language description and text fields; the fields are package-private, so classes
     * in this package can read them directly, bypassing the fallback getters.
     */
    public static class Coverage {
        String Observation;
        String code;
        String name;
        String descriptionUS;
        String descriptionBR;
        String descriptionES;
        String textUS;
        String textBR;
        String textES;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescriptionUS() {
            return descriptionUS;
        }

        public void setDescriptionUS(String descriptionUS) {
            this.descriptionUS = descriptionUS;
        }

        public String getDescriptionBR() {
            return descriptionBR;
        }

        public void setDescriptionBR(String descriptionBR) {
            this.descriptionBR = descriptionBR;
        }

        public String getDescriptionES() {
            return descriptionES;
        }

        public void setDescriptionES(String descriptionES) {
            this.descriptionES = descriptionES;
        }

        public String getTextUS() {
            return textUS;
        }

        public void setTextUS(String textUS) {
            this.textUS = textUS;
        }

        public String getTextBR() {
            return textBR;
        }

        public void setTextBR(String textBR) {
            this.textBR = textBR;
        }

        public String getTextES() {
            return textES;
        }

        public void setTextES(String textES) {
            this.textES = textES;
        }

        public String getDescription() {
            String result;
            // Reads the language on every call, so the same object returns a different string
            // after the configured language changes.
            switch (GlobalContext.getInstance().getConfig().getLanguage()) {

                case BR:
                    // With language BR, descriptionBR null and descriptionUS "Collision", this
                    // returns "Collision"; the US case has no further fallback and may return
                    // null.
                    result = getDescriptionBR() != null ? getDescriptionBR() : getDescriptionUS();
                    break;
                case ES:
                    result = getDescriptionES() != null ? getDescriptionES() : getDescriptionUS();
                    break;
                case US:
                default:
                    result = getDescriptionUS();
                    break;
            }
            return result;

        }

        public String getText() {
            String result;
            switch (GlobalContext.getInstance().getConfig().getLanguage()) {

                case BR:
                    // Same fallback rule as getDescription: a null BR or ES text falls back to
                    // textUS.
                    result = getTextBR() != null ? getTextBR() : getTextUS();
                    break;
                case ES:
                    result = getTextES() != null ? getTextES() : getTextUS();
                    break;
                case US:
                default:
                    result = getTextUS();
                    break;
            }
            return result;
        }

        public String getObservation() {
            // Maps a null observation to the empty string, so callers can display or concatenate
            // it without a null check.
            return Observation == null ? "" : Observation;
        }

        public void setObservation(String observation) {
            Observation = observation;
        }


    }

}
