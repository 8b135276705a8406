/*
 * Exercises ClsMain's helpers that move survey answers between a GridLayout and string arrays or
 * XML rows. Controls are found by position tags such as "edit1:1", and by resource-keyed tags that
 * name the data field, a compulsory flag and a don't-know field. Small builders add each control
 * to a fresh grid. The tests then read values out, load them back from an XML row or
 * ClsDeclaration.gdataRow, and check that range listeners mark fields and recolour labels. They
 * also check that time and date pickers format by their cell's format tag and checkbox.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

public class ClsMainTest extends AppTest {
    /**
     * JUnit creates a new instance for every test, so each test starts with its own empty grid and
     * ClsMain.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final GridLayout grid = new GridLayout(context);
    final ClsMain main = new ClsMain();

    /**
     * Sets the position tag plus the three resource-keyed tags the ClsMain helpers read, and adds
     * the edit to the grid so tag lookups can find it.
     */
    EditText edit(String tag, String compulsory, String field, String dk) {
        EditText edit = new EditText(context);
        edit.setTag(tag);
        edit.setTag(R.string.tagTxtCompulsory, compulsory);
        edit.setTag(R.string.tagTxtField, field);
        edit.setTag(R.string.tagTextDKCS, dk);
        grid.addView(edit);
        return edit;
    }

    NumberPicker picker(String field, String dk) {
        NumberPicker picker = new NumberPicker(context);
        // The minimum stays at 0 and the maximum is 20, so the values 3, 11 and 12 used below all
        // fit; NumberPicker clamps values outside its range.
        picker.setMaxValue(20);
        picker.setTag("NPicker1:1");
        picker.setTag(R.string.tagTxtField, field);
        picker.setTag(R.string.tagTextDKCS, dk);
        grid.addView(picker);
        return picker;
    }

    /** A picker cell: its layout tagged linPicker1:1 with the format, the picker and, if asked, the checkbox. */
    <T extends View> T pickerCell(T picker, String format, Boolean ticked) {
        LinearLayout cell = new LinearLayout(context);
        cell.setTag("linPicker1:1");
        cell.setTag(R.string.tagdatetimeformat, format);
        cell.addView(picker);
        // Null means the cell has no checkbox at all, which differs from an unticked one; the time
        // and date tests use all three cases.
        if (ticked != null) {
            CheckBox check = new CheckBox(context);
            check.setTag("chkSelect1:1");
            check.setChecked(ticked);
            cell.addView(check);
        }
        grid.addView(cell);
        return picker;
    }

    /**
     * Parses an XML string and returns its root, whose child element names match the field tags
     * set on the controls.
     */
    static Element row(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes())).getDocumentElement();
    }

    @Test
    public void gridValuesGoOutAndComeBackByTag() throws Exception {
        edit("edit1:1", "1", "Q1", "0").setText("7");
        edit("edit2:1", "1", "Q2", "0");
        // In every call in these tests, the returned array's length equals the last argument.
        // Slots with no value, like the empty Q2 here, come back as empty strings.
        assertArrayEquals(new String[] { "7", "", "", "" }, main.getTextboxValues(grid, 2, 2, 4));
        // Each edit is filled from the row's child element named by its field tag, so Q1 becomes 4
        // and Q2 becomes x.
        main.setTextBoxValues(grid, row("<r><Q1>4</Q1><Q2>x</Q2></r>"));
        assertArrayEquals(new String[] { "4", "x" }, main.getTextboxValues(grid, 2, 1, 2));

        // setNumberPickerValues takes no row argument and reads this shared row instead, so the
        // row must be set before the call.
        ClsDeclaration.gdataRow = row("<r><N1>12</N1></r>");
        NumberPicker picker = picker("N1", "0");
        main.setNumberPickerValues(grid);
        assertArrayEquals(new String[] { "12", "" }, main.getNumberPickerValues(grid, 1, 2, 2));

        LinearLayout cell = new LinearLayout(context);
        cell.setTag("linSpin1:1");
        Spinner spinner = new Spinner(context);
        spinner.setTag("Spin1:1");
        // The code list runs parallel to the adapter's items, so selecting position 2 ("No") is
        // expected to read out as "02".
        List<String> codes = List.of("0", "01", "02");
        spinner.setTag(R.string.tagSmCode, new ArrayList<>(codes));
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, List.of("Select", "Yes", "No")));
        spinner.setSelection(2);
        cell.addView(spinner);
        grid.addView(cell);
        assertArrayEquals(new String[] { "02", "" }, main.getDropDownValues(grid, 1, 2, 2));
        // A disabled spinner is expected to give an empty string instead of its selected code.
        spinner.setEnabled(false);
        assertArrayEquals(new String[] { "" }, main.getDropDownValues(grid, 1, 1, 1));
    }

    @Test
    public void outOfRangeValueTagsTheFieldAndColoursItsLabel() {
        TextView label = new TextView(context);
        EditText edit = edit("edit1:1", "1", "Q1", "0");
        // With the range 1:10, entering 15 is expected to set the range tag to "1" and paint the
        // label in the terminate colour. Clearing the text resets the tag to "0" and the label to
        // the default colour.
        main.addTextChangeListener(0, grid, edit, "1:10", label, context);
        edit.setText("15");
        assertEquals("1", edit.getTag(R.string.tageditRangeID));
        assertEquals(context.getColor(R.color.terminateColor), label.getCurrentTextColor());
        edit.setText("");
        assertEquals("0", edit.getTag(R.string.tageditRangeID));
        assertEquals(context.getColor(R.color.defaultColor), label.getCurrentTextColor());

        NumberPicker picker = picker("N1", "0");
        main.onNumericValueChangeListener(0, grid, picker, "1:10", label, context);
        picker.setValue(11);
        // NumberPicker.setValue does not notify listeners, so the listener is invoked through the
        // shadow with the new value 11.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 11);
        assertEquals("1", picker.getTag(R.string.tageditRangeID));
        assertEquals(context.getColor(R.color.terminateColor), label.getCurrentTextColor());
    }

    @Test
    public void compulsoryEmptyGivesZeroAndDontKnowEmptiesTheValue() throws Exception {
        // This edit has compulsory flag "2" and a don't-know field Q1_DK. It is expected to read
        // "0" when empty, while Q2 with flag "1" reads empty.
        edit("edit1:1", "2", "Q1", "Q1_DK");
        edit("edit1:2", "1", "Q2", "0");
        assertArrayEquals(new String[] { "0", "" }, main.getTextboxValues(grid, 1, 2, 2));
        // The row holds both Q1 and Q1_DK. The don't-know entry is expected to leave Q1 empty, so
        // Q1 reads back as "0" and not 4.
        main.setTextBoxValues(grid, row("<r><Q1>4</Q1><Q1_DK>99</Q1_DK><Q2>5</Q2></r>"));
        assertArrayEquals(new String[] { "0", "5" }, main.getTextboxValues(grid, 1, 2, 2));

        ClsDeclaration.gdataRow = row("<r><N1>12</N1><N1_DK>99</N1_DK></r>");
        // The row also has N1_DK, so the stored 12 is expected not to be applied and the picker
        // keeps 3.
        picker("N1", "N1_DK").setValue(3);
        main.setNumberPickerValues(grid);
        assertArrayEquals(new String[] { "3" }, main.getNumberPickerValues(grid, 1, 1, 1));
    }

    /**
     * Clears the grid so the single cell built here is the only one read, and returns its one
     * value.
     */
    String time(String format, int hour, int minute, Boolean ticked) {
        grid.removeAllViews();
        TimePicker picker = pickerCell(new TimePicker(context), format, ticked);
        picker.setTag("TPicker1:1");
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        return main.getTimePickerValues(grid, 1, 1, 1)[0];
    }

    @Test
    public void timesComeOutIn24Or12HourFormatWhenTicked() {
        // Format "2" gives 24-hour HH:mm. Format "1" gives hh:mm:AM/PM, where hour 0 shows as
        // 12:..:AM and hour 12 as 12:..:PM; 14:05 becomes 02:05:PM. A cell without a checkbox
        // behaves like a ticked one, and an unticked one gives null.
        assertEquals("14:05", time("2", 14, 5, null));
        assertEquals("00:15", time("2", 0, 15, true));
        assertEquals("02:05:PM", time("1", 14, 5, null));
        assertEquals("12:30:PM", time("1", 12, 30, null));
        assertEquals("12:15:AM", time("1", 0, 15, null));
        assertEquals("09:45:AM", time("1", 9, 45, true));
        assertEquals("12:00:PM", time("1", 12, 0, true));
        assertEquals("12:10:AM", time("1", 0, 10, true));
        assertEquals(null, time("1", 9, 45, false));
    }

    String date(String format, Boolean ticked) {
        grid.removeAllViews();
        DatePicker picker = pickerCell(new DatePicker(context), format, ticked);
        picker.setTag("DPicker1:1");
        // The month is zero-based, so 2 is March and the pattern dd/MM/yyyy gives "05/03/2021".
        picker.updateDate(2021, 2, 5);
        return main.getDatePickerValues(grid, 1, 1, 1)[0];
    }

    @Test
    public void datesTakeTheCellsPatternWhenTicked() {
        assertEquals("05/03/2021", date("dd/MM/yyyy", null));
        assertEquals("2021-03-05", date("yyyy-MM-dd", true));
        // A pattern that SimpleDateFormat rejects is expected to fall back to unpadded
        // day-month-year, "5-3-2021".
        assertEquals("5-3-2021", date("not a pattern", null));
        assertEquals("5-3-2021", date("not a pattern", true));
        assertEquals(null, date("dd/MM/yyyy", false));
    }
}
