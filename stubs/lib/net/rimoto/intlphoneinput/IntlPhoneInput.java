/*
 * Stand-in for net.rimoto.intlphoneinput.IntlPhoneInput (IntlPhoneInput library), used because
 * that library is not served by any registry here. Written from the app's callers
 * (AccountSettingsPresenter): a horizontal layout with a country Spinner (United States, United
 * Kingdom; the device's country first when it is one of them) and a phone EditText.
 * getNumber() gives the international form "+<dial code><national digits>" (null when nothing is
 * entered); setNumber() takes a national or "+"-prefixed number and selects its country.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IntlPhoneInput extends LinearLayout {

    private final List<Country> countries = new ArrayList<>();
    private Spinner countrySpinner;
    private EditText phoneEdit;

    public IntlPhoneInput(Context context) {
        super(context);
        init(context);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Only these two countries are offered in this stub, whereas the library lists every
        // country.
        Country us = new Country("US", "United States", 1);
        Country uk = new Country("GB", "United Kingdom", 44);
        String deviceCountry = Locale.getDefault().getCountry();
        if ("GB".equals(deviceCountry) || "UK".equals(deviceCountry)) {
            countries.add(uk);
            countries.add(us);
        } else {
            countries.add(us);
            countries.add(uk);
        }

        countrySpinner = new Spinner(context);
        ArrayAdapter<Country> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        addView(countrySpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(phoneEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public Country getSelectedCountry() {
        return (Country) countrySpinner.getSelectedItem();
    }

    /** The entered number as "+<dial code><digits>", or null when no digits are entered. */
    public String getNumber() {
        String text = phoneEdit.getText().toString().trim();
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        if (text.startsWith("+")) {
            return "+" + digits;
        }
        if (digits.startsWith("0")) {
            // national trunk prefix, not part of the international number
            digits = digits.substring(1);
        }
        // This stub does not check that the number is valid for the country, unlike the library,
        // which parses it with libphonenumber.
        return "+" + getSelectedCountry().getDialCode() + digits;
    }

    public void setNumber(String number) {
        if (number == null) {
            phoneEdit.setText("");
            return;
        }
        String text = number.trim();
        if (text.startsWith("+")) {
            String digits = text.replaceAll("[^0-9]", "");
            for (int i = 0; i < countries.size(); i++) {
                String dialCode = String.valueOf(countries.get(i).getDialCode());
                if (digits.startsWith(dialCode)) {
                    countrySpinner.setSelection(i);
                    phoneEdit.setText(digits.substring(dialCode.length()));
                    return;
                }
            }
        }
        phoneEdit.setText(text);
    }
}
