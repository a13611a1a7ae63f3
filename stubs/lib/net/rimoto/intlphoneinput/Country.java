/*
 * Stand-in for net.rimoto.intlphoneinput.Country (IntlPhoneInput library), used because that
 * library is not served by any registry here. A country choice of IntlPhoneInput: its code (the
 * app reads getIso(), the ISO 3166 code: "GB" for the United Kingdom), name and dialling code.
 */
package net.rimoto.intlphoneinput;

public class Country {

    private final String iso;
    private final String name;
    private final int dialCode;

    Country(String iso, String name, int dialCode) {
        this.iso = iso;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getIso() {
        return iso;
    }

    String getName() {
        return name;
    }

    int getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return name + " (+" + dialCode + ")";
    }
}
