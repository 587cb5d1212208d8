// Stand-in for the CountryPicker library's listener (com.countrypicker, not served by any registry).
package com.countrypicker;

/** Told the country the user chose in a CountryPicker. */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
