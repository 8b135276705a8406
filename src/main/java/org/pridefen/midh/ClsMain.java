/*
 * Helpers for a grid of survey inputs. The range listeners flag out-of-range entries, the fill
 * methods load saved values from an XML data row into the grid, and the collector methods read
 * every cell back into a flat string array. Cells are found by tags built from a prefix plus
 * "row:col" with 1-based indices. The collectors write row by row, so cell (r,c) lands at index
 * (r-1)*thiscol+(c-1). The range listeners mark a view with tag tageditRangeID set to "1" or "0"
 * and recolour its label.
 */
package org.pridefen.midh;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClsMain {

    /**
     * arrRange is "min:max" with inclusive integer bounds, and the check runs on every edit; blank
     * text counts as in range. With "1:10", typing 12 sets the tag to "1" and colours txtopt with
     * terminateColor, and deleting back to 1 resets the tag to "0" with defaultColor. Non-blank
     * text must parse as an int, or parseInt throws inside the listener.
     */
    public void addTextChangeListener(final int index, GridLayout mlayout, final EditText edit, final String arrRange, final TextView txtopt, final Context mcontext) {
        edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                boolean match;
                String strRange[] = arrRange.split(":");
                int minrange = Integer.parseInt(strRange[0]);
                int maxrange = Integer.parseInt(strRange[1]);
                int strvalue = 0;
                String strrangecover = edit.getText().toString();
                if (strrangecover.trim().length() > 0) {
                    strvalue = Integer.parseInt(strrangecover);
                    match = ((strvalue >= minrange) & (strvalue <= maxrange));
                } else {
                    match = true;
                }
                if (match == false) {
                    edit.setTag(R.string.tageditRangeID, "1");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.terminateColor));
                } else {
                    edit.setTag(R.string.tageditRangeID, "0");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.defaultColor));
                }

            }
        });
    }

    /**
     * rowcount must be at least thisrow*thiscol, or the array write goes out of bounds; slots
     * beyond that count stay null. A missing EditText gives "". A found one must carry a
     * tagTxtCompulsory tag. Text made only of spaces becomes "0" when that tag is "2" and is kept
     * as typed otherwise. With thiscol 3, cell edit2:1 is written at index 3.
     */
    public String[] getTextboxValues(GridLayout grdLayout, int thisrow, int thiscol, int rowcount) {
        String mTextboxvalues[];
        mTextboxvalues = new String[rowcount];
        int newrowcount = 1;
        for (int rows = 1; rows <= thisrow; rows++) {
            for (int cols = 1; cols <= thiscol; cols++) {
                EditText edit = (EditText) grdLayout.findViewWithTag("edit" + rows + ":" + cols);
                if (edit != null) {
                    String strCompulsory=edit.getTag(R.string.tagTxtCompulsory).toString();
                    String txtvalue=edit.getText().toString();
                    if(txtvalue.replace(" ","").equals("") & strCompulsory.equals("2")){
                        txtvalue="0";
                    }
                    mTextboxvalues[newrowcount - 1] = txtvalue;

                } else {
                    mTextboxvalues[newrowcount - 1] = "";
                }
                newrowcount = newrowcount + 1;
            }
        }
        return mTextboxvalues;
    }

    /**
     * Walks only the grid's direct children. Each EditText's tagTxtField names the element in
     * edataRow that holds its value. Its tagTextDKCS names a companion element, or is "0" when
     * there is none, and a companion whose text is "99" clears the box instead of filling it. Both
     * named elements must exist in edataRow, because item(0) is used without a check.
     */
    public void setTextBoxValues(GridLayout grdLayout, Element edataRow) {
        for (int c = 0; c < grdLayout.getChildCount(); c++) {
            View vw = grdLayout.getChildAt(c);
            if (vw instanceof EditText) {
                String tag = (String) vw.getTag(R.string.tagTxtField);
                String dkvalue = vw.getTag(R.string.tagTextDKCS).toString();
                boolean blnCompulsory=true;
                // When ClsDeclaration.pgno equals pgPC_C_6, the fields PC_C_6_1_3, PC_C_6_2_3 and
                // PC_C_6_3_3 are not cleared by a "99" companion and keep their saved value.
                if (ClsDeclaration.pgno == ClsMIDH.pgPC_C_6) {
                    blnCompulsory = !(tag.equals("PC_C_6_1_3") | tag.equals("PC_C_6_2_3") | tag.equals("PC_C_6_3_3"));
                }
                String strValue = edataRow.getElementsByTagName(tag).item(0).getTextContent();
                if (strValue == null) {
                    strValue = "";
                }
                if (!dkvalue.equals("0")) {
                    String strdkValue = edataRow.getElementsByTagName(dkvalue).item(0).getTextContent();
                    if (strdkValue == null) {
                        strdkValue = "";
                    }
                    if (blnCompulsory & strdkValue.equals("99")) {
                        strValue = "";
                    }
                }
                ((EditText) vw).setText(strValue);
            }
        }
    }

    /**
     * Applies the same inclusive "min:max" check as addTextChangeListener to the picker's value
     * after each change. Because that value is built from an int, the string is never blank.
     */
    public void onNumericValueChangeListener(final int index, GridLayout mlayout, final NumberPicker nPicker, final String arrRange, final TextView txtopt, final Context mcontext) {
        nPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                boolean match;
                String strRange[] = arrRange.split(":");
                int minrange = Integer.parseInt(strRange[0]);
                int maxrange = Integer.parseInt(strRange[1]);
                int strvalue = 0;
                String strrangecover = nPicker.getValue()+"";
                if (strrangecover.trim().length() > 0) {
                    strvalue = Integer.parseInt(strrangecover);
                    match = ((strvalue >= minrange) & (strvalue <= maxrange));
                } else {
                    match = true;
                }
                if (match == false) {
                    nPicker.setTag(R.string.tageditRangeID, "1");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.terminateColor));
                } else {
                    nPicker.setTag(R.string.tageditRangeID, "0");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.defaultColor));
                }
            }
        });
    }

    /**
     * Works like setTextBoxValues but reads from the shared ClsDeclaration.gdataRow and makes no
     * field exception. A "99" companion or an empty saved value leaves the picker at the value it
     * already shows. A non-empty saved value must be an integer string.
     */
    public void setNumberPickerValues(GridLayout grdLayout) {
        for (int c = 0; c < grdLayout.getChildCount(); c++) {
            View vw = grdLayout.getChildAt(c);
            if (vw instanceof NumberPicker) {
                String tag = (String) vw.getTag(R.string.tagTxtField);
                String dkvalue = vw.getTag(R.string.tagTextDKCS).toString();
                String strValue = ClsDeclaration.gdataRow.getElementsByTagName(tag).item(0).getTextContent();
                if (strValue == null) {
                    strValue = "";
                }
                if (!dkvalue.equals("0")) {
                    String strdkValue = ClsDeclaration.gdataRow.getElementsByTagName(dkvalue).item(0).getTextContent();
                    if (strdkValue == null) {
                        strdkValue = "";
                    }
                    if (strdkValue.equals("99")) {
                        strValue = "";
                    }
                }
                if(!strValue.equals("")){
                    ((NumberPicker) vw).setValue(Integer.parseInt(strValue));
                }
            }
        }
    }

    /**
     * Follows the same index rule as getTextboxValues, using tags "NPickerR:C". A found picker
     * always yields its number as text, and a missing one yields "".
     */
    public String[] getNumberPickerValues(GridLayout grdLayout, int thisrow, int thiscol, int rowcount) {
        String mTextboxvalues[];
        mTextboxvalues = new String[rowcount];
        int newrowcount = 1;
        for (int rows = 1; rows <= thisrow; rows++) {
            for (int cols = 1; cols <= thiscol; cols++) {
                NumberPicker nPicker = (NumberPicker) grdLayout.findViewWithTag("NPicker" + rows + ":" + cols);
                if (nPicker != null) {
                    // Clearing focus first takes focus away from the picker's inner text field, so
                    // a value typed there is committed before getValue reads it.
                    nPicker.clearFocus();
                    mTextboxvalues[newrowcount - 1] = nPicker.getValue() + "";
                } else {
                    mTextboxvalues[newrowcount - 1] = "";
                }
                newrowcount = newrowcount + 1;
            }
        }
        return mTextboxvalues;
    }

    /**
     * Each cell must have a "linPicker" layout, otherwise this throws. Format "2" gives 24-hour
     * "HH:mm", and format "1" gives "hh:mm:AM/PM": 14:05 becomes "02:05:PM", 12:30 "12:30:PM" and
     * 0:15 "12:15:AM". Any other format leaves the entry null.
     */
    public String[] getTimePickerValues(GridLayout grdLayout, int thisrow, int thiscol, int rowcount) {
        String mTextboxvalues[];
        mTextboxvalues = new String[rowcount];
        int newrowcount = 1;
        for (int rows = 1; rows <= thisrow; rows++) {
            for (int cols = 1; cols <= thiscol; cols++) {
                LinearLayout linedit = (LinearLayout) grdLayout.findViewWithTag("linPicker" + rows + ":" + cols);
                String dateformat = linedit.getTag(R.string.tagdatetimeformat).toString();
                TimePicker tPicker = (TimePicker) linedit.findViewWithTag("TPicker" + rows + ":" + cols);
                CheckBox chk = (CheckBox) linedit.findViewWithTag("chkSelect" + rows + ":" + cols);
                if (tPicker != null) {
                    tPicker.clearFocus();

                    // When a checkbox is present, the time is recorded only if it is ticked. An
                    // unticked cell leaves its slot null, unlike the "" written for a missing
                    // picker.
                    if (chk != null) {
                        if (chk.isChecked()) {
                            int tpHour = tPicker.getCurrentHour();
                            if (dateformat.equals("2")) {
                                mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute());
                            } else if(dateformat.equals("1")){
                                String strAMPM = "AM";
                                if (tpHour >= 12) {
                                    if (tpHour > 12) tpHour = tpHour - 12;
                                    strAMPM="PM";
                                    mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute())+ ":"+strAMPM;
                                } else {
                                    strAMPM="AM";
                                    if (tpHour == 0) tpHour = 12;
                                    mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute())+ ":"+strAMPM;
                                }

                            }
                        }
                    } else {
                        // Without a checkbox, the picker's time is always recorded.
                        int tpHour = tPicker.getCurrentHour();
                        if (dateformat.equals("2")) {
                            mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute());
                        } else if(dateformat.equals("1")){
                            String strAMPM = "AM";
                            if (tpHour >= 12) {
                                if (tpHour > 12) tpHour = tpHour - 12;
                                strAMPM="PM";
                                mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute())+ ":"+strAMPM;
                            } else {
                                strAMPM="AM";
                                if (tpHour == 0) tpHour = 12;
                                mTextboxvalues[newrowcount - 1] = String.format("%02d", tpHour) + ":" + String.format("%02d", tPicker.getCurrentMinute())+ ":"+strAMPM;
                            }
                        }
                    }
                } else {
                    mTextboxvalues[newrowcount - 1] = "";
                }
                newrowcount = newrowcount + 1;
            }
        }
        return mTextboxvalues;
    }

    /**
     * Each linPicker layout must exist and carry a SimpleDateFormat pattern under
     * tagdatetimeformat. A missing DPicker gives "", and a present but unticked checkbox leaves
     * the slot null. Otherwise the date is formatted with that pattern: with "dd/MM/yyyy", 5 March
     * 2021 gives "05/03/2021".
     */
    public String[] getDatePickerValues(GridLayout grdLayout, int thisrow, int thiscol, int rowcount) {
        String mTextboxvalues[];
        mTextboxvalues = new String[rowcount];
        int newrowcount = 1;
        for (int rows = 1; rows <= thisrow; rows++) {
            for (int cols = 1; cols <= thiscol; cols++) {
                LinearLayout linedit = (LinearLayout) grdLayout.findViewWithTag("linPicker" + rows + ":" + cols);
                String dateformat = linedit.getTag(R.string.tagdatetimeformat).toString();
                DatePicker dPicker = (DatePicker) linedit.findViewWithTag("DPicker" + rows + ":" + cols);
                CheckBox chk = (CheckBox) linedit.findViewWithTag("chkSelect" + rows + ":" + cols);
                if (dPicker != null) {
                    dPicker.clearFocus();

                        if (chk != null) {
                            if (chk.isChecked()) {
                                // The deprecated Date constructor takes years since 1900 and a
                                // 0-based month, which is why 1900 is subtracted and getMonth() is
                                // passed unchanged.
                                @SuppressWarnings("deprecation")
                                Date date = new Date(dPicker.getYear() - 1900, dPicker.getMonth(), dPicker.getDayOfMonth());
                                // Fallback value: 5 March 2021 gives "5-3-2021".
                                String currentDateTimeString = dPicker.getDayOfMonth() + "-" + (dPicker.getMonth()+1) + "-" + dPicker.getYear();
                                // The fallback is stored before formatting, so an invalid pattern,
                                // which makes the SimpleDateFormat constructor throw, still leaves
                                // the plain day-month-year text in the slot.
                                mTextboxvalues[newrowcount - 1] = currentDateTimeString;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
                                    currentDateTimeString = sdf.format(date);
                                    mTextboxvalues[newrowcount - 1] = currentDateTimeString;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Without a checkbox the date is always recorded, with the same
                            // fallback as above.
                            @SuppressWarnings("deprecation")
                            Date date = new Date(dPicker.getYear() - 1900, dPicker.getMonth(), dPicker.getDayOfMonth());
                            String currentDateTimeString = dPicker.getDayOfMonth() + "-" + (dPicker.getMonth()+1) + "-" + dPicker.getYear();
                            mTextboxvalues[newrowcount - 1] = currentDateTimeString;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
                                currentDateTimeString = sdf.format(date);
                                mTextboxvalues[newrowcount - 1] = currentDateTimeString;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                } else {
                    mTextboxvalues[newrowcount - 1] = "";
                }
                newrowcount = newrowcount + 1;
            }
        }
        return mTextboxvalues;
    }

    /**
     * Each Spinner carries its list of codes under tagSmCode, parallel to its item texts, and the
     * code at the selected position is returned. With codes "000", "001" and "098" and the third
     * item chosen, the slot gets "098". A disabled spinner, a missing spinner or a missing linSpin
     * layout yields "".
     */
    public String[] getDropDownValues(GridLayout grdLayout, int thisrow, int thiscol, int rowcount) {
        String mTextboxvalues[];
        mTextboxvalues = new String[rowcount];
        int newrowcount = 1;
        for (int rows = 1; rows <= thisrow; rows++) {
            for (int cols = 1; cols <= thiscol; cols++) {
                LinearLayout linedit = (LinearLayout) grdLayout.findViewWithTag("linSpin" + rows + ":" + cols);
                if (linedit != null) {
                    Spinner SpnListValue = (Spinner) linedit.findViewWithTag("Spin" + rows + ":" + cols);
                    if (SpnListValue != null) {
                        if (SpnListValue.isEnabled()) {
                            mTextboxvalues[newrowcount - 1] = ((ArrayList<String>) SpnListValue.getTag(R.string.tagSmCode)).get(SpnListValue.getSelectedItemPosition());
                        } else {
                            mTextboxvalues[newrowcount - 1] = "";
                        }
                    } else {
                        mTextboxvalues[newrowcount - 1] = "";
                    }
                } else {
                    mTextboxvalues[newrowcount - 1] = "";
                }
                newrowcount = newrowcount + 1;
            }
        }
        return mTextboxvalues;
    }
}
