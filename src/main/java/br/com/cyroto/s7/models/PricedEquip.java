/*
 * Describes a priced optional equipment item: its type code, names and descriptions in three
 * languages, a charge and a required flag. getName and getDescription choose the language from the
 * global config on each call, falling back to the US field when the BR or ES one is null.
 * generatePrefString writes the type and the charge's quantity, so the charge and its calculation
 * must be set first.
 */
package br.com.cyroto.s7.models;

import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.util.GenerateXMLPref;

public class PricedEquip implements GenerateXMLPref {

    /**
     * The value written as EquipType in the XML; the localized names are display data only.
     */
    private String equipType;
    private String equipeNameUS;
    private String equipeNameBR;
    private String equipeNameES;
    private String equipeDescriptionUS;
    private String equipeDescriptionBR;
    private String equipeDescriptionES;


    private Charge charge;
    /**
     * Stored and exposed, but not written by generatePrefString.
     */
    private boolean required;
    public PricedEquip() {

    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public String getEquipeNameUS() {
        return equipeNameUS;
    }

    public void setEquipeNameUS(String equipeNameUS) {
        this.equipeNameUS = equipeNameUS;
    }

    public String getEquipeNameBR() {
        return equipeNameBR;
    }

    public void setEquipeNameBR(String equipeNameBR) {
        this.equipeNameBR = equipeNameBR;
    }

    public String getEquipeNameES() {
        return equipeNameES;
    }

    public void setEquipeNameES(String equipeNameES) {
        this.equipeNameES = equipeNameES;
    }

    public String getName() {
        String result;
        switch (GlobalContext.getInstance().getConfig().getLanguage()) {

            case BR:
                // For BR with equipeNameBR null and equipeNameUS "GPS", the result is "GPS"; US
                // returns equipeNameUS even when it is null.
                result = getEquipeNameBR() != null ? getEquipeNameBR() : getEquipeNameUS();
                break;
            case ES:
                result = getEquipeNameES() != null ? getEquipeNameES() : getEquipeNameUS();
                break;
            case US:
            default:
                result = getEquipeNameUS();
                break;

        }
        return result;

    }

    public String getEquipeDescriptionUS() {
        return equipeDescriptionUS;
    }

    public void setEquipeDescriptionUS(String equipeDescriptionUS) {
        this.equipeDescriptionUS = equipeDescriptionUS;
    }

    public String getEquipeDescriptionBR() {
        return equipeDescriptionBR;
    }

    public void setEquipeDescriptionBR(String equipeDescriptionBR) {
        this.equipeDescriptionBR = equipeDescriptionBR;
    }

    public String getEquipeDescriptionES() {
        return equipeDescriptionES;
    }

    public String getDescription() {
        String result;
        // Same language lookup and US fallback as getName, applied to the description fields.
        switch (GlobalContext.getInstance().getConfig().getLanguage()) {

            case BR:
                result = getEquipeDescriptionBR() != null ? getEquipeDescriptionBR() : getEquipeDescriptionUS();
                break;
            case ES:
                result = getEquipeDescriptionES() != null ? getEquipeDescriptionES() : getEquipeDescriptionUS();
                break;
            case US:
            default:
                result = getEquipeDescriptionUS();
                break;
        }
        return result;
    }

    public void setEquipeDescriptionES(String equipeDescriptionES) {
        this.equipeDescriptionES = equipeDescriptionES;
    }

    public Charge getCharge() {
        return charge;
    }

    public void setCharge(Charge charge) {
        this.charge = charge;
    }

    @Override
    public String generatePrefString() {
        // Throws if charge or its calculation is null. With type "7" and quantity 2 the result is
        // <SpecialEquipPref EquipType="7" Quantity="2" />.
        return "<SpecialEquipPref EquipType=\"" + equipType + "\" Quantity=\"" + charge.getCalculation().getQuantity() + "\" />";
    }

}
