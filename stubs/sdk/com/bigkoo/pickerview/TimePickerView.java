// Stand-in for com.bigkoo:pickerview's TimePickerView (the library is not served): only its Type enum,
// which PersonInfoAc passes to com.garteren.widget.TimePickerView.
package com.bigkoo.pickerview;

public class TimePickerView {
    /**
     * Only YEAR_MONTH_DAY here; the library's Type has more, such as ALL and HOURS_MINS.
     */
    public enum Type {
        YEAR_MONTH_DAY
    }
}
