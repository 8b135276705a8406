/*
 * Builds a respondent-details form at runtime from rows of ClsDeclaration.arrRespDetails, starting
 * at row 1, and saves what is entered into the shared survey XML document. Each row becomes a
 * horizontal LinearLayout placed in a GridLayout cell, holding an optional caption image and one
 * control picked by the row's type code. Controls keep their metadata in view tags, and
 * checkForValidation reads those tags to fill hsFieldsValues and to set msg for the first rule
 * that fails. On Next, AssignArray turns that table into arrFieldsValues, which is saved into the
 * data row and written to the data file. A live-status XML is then rebuilt and may be uploaded
 * before FormActivity starts. In edit mode, values are read back from the element whose id is
 * projectName_respId, and photo capture passes its state through imgView, imageUri and the static
 * bmp and imageFname.
 */
package org.pridefen.midh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Activity state is split: the document, data row, file name and respondent id come from the
 * CAPIStructure application object, and most configuration is read from static fields of
 * ClsDeclaration.
 */
public class RespondentDetails extends Activity {
	ClsDeclaration clsdesc;
	ClsFunction clsFn;
	ClsMIDH clsMidh;
	GridLayout parentLayout;
	/**
	 * gdoc is the whole dataset and gdataRow is the current respondent's element inside it. Saving
	 * writes into gdataRow and then writes all of gdoc to DTXMLFile.
	 */
	Document gdoc;
	Element gdataRow;
	/**
	 * LiveStatusPath is rebuilt from the project directory and name on every UpdateLiveStausxml
	 * call, so its starting value is never used.
	 */
	String DTXMLFile, respId, LiveStatusPath = "";
	String Livestatustblname = "Livestatus";
	boolean isShowDialog = false;
	// For Email Pattern Validation.
	String strPattern = "[a-zA-Z0-9._-]+@[a-zA-Z]{3,10}+\\.+[a-zA-Z]{2,5}+";
	/**
	 * Both are reassigned on each Emailvalidation call; they hold no state between calls.
	 */
	Pattern pattern;
	Matcher matcher;
	ImageView imgView;
	/**
	 * Static, so the last captured or decoded photo outlives this activity instance;
	 * onLoadofRespDetails clears both before the form is built.
	 */
	static Bitmap bmp;
	static String imageFname = "";
	/**
	 * arrFieldsValues is rebuilt by AssignArray as name/value pairs from hsFieldsValues plus two
	 * extra rows. hsFieldsValues is recreated on each checkForValidation call and is keyed by XML
	 * tag.
	 */
	String[][] arrFieldsValues;
	Hashtable<String, String> hsFieldsValues;
	/**
	 * Set when the camera is launched and read back in onActivityResult, which loads the picture
	 * from this file URI rather than from the result intent.
	 */
	Uri imageUri = null;
	/**
	 * Starts invisible. Only while it is visible does Next ask to save and return to Login instead
	 * of moving on.
	 */
	TextView tvTerminate;
	/**
	 * Message set by the last failed check in checkForValidation and shown by showMessageBox.
	 */
	String msg = "";
	String mDistrict = "";
	/**
	 * Tag names of the language code and language fields. valueLangName receives the stored
	 * language only in edit mode, from the radio rows whose tag is fieldLangName.
	 */
	String fieldLangCode = "Language_Code";
	String fieldLangName = "Language";
	String valueLangName = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_respondent_details);

		clsdesc = new ClsDeclaration();
		clsFn = new ClsFunction();
		clsMidh = new ClsMIDH();
		parentLayout = (GridLayout) findViewById(R.id.ParentLayout);

		RelativeLayout root = (RelativeLayout) findViewById(R.id.parent);
		tvTerminate = (TextView) root.findViewById(R.id.tvRespTerminate);
		tvTerminate.setVisibility(View.INVISIBLE);

		// These four values must already be set on the application object before this activity
		// starts; every save and lookup below depends on them.
		gdataRow = ((CAPIStructure) RespondentDetails.this.getApplication())
				.getDataRow();
		gdoc = ((CAPIStructure) RespondentDetails.this.getApplication())
				.getDataset();
		DTXMLFile = ((CAPIStructure) RespondentDetails.this.getApplication())
				.getXMLFileName();
		respId = ((CAPIStructure) RespondentDetails.this.getApplication())
				.getRespID();
		// Full recording, when the flag is on, is started under the respondent id. Exit stops it,
		// or a later screen does.
		if (ClsDeclaration.mBlnFulRec)
			ClsFunction.onStartRecording(respId);

		setTitle("Respondent Id : " + respId);
		// The district list is loaded before onLoadofRespDetails, so any district state it sets is
		// in place when createControls turns the District Name row into a spinner. A failure here
		// is only printed and the form is still built.
		try {
			// Read District file and fill the Arraylist hashtable
			InputStream is = getAssets().open(ClsMIDH.DistrictListPath);
			if (is != null) {
				ClsMIDH cls = new ClsMIDH();
				cls.readDistrict(is);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		onLoadofRespDetails();
	}

	private void onLoadofRespDetails() {
		// The photo and language state is cleared first so nothing from an earlier respondent
		// carries into this form. createControls must run before CheckLanguageCenterWise, which
		// scans the built grid and reads the valueLangName that building sets.
		imageFname = "";
		bmp = null;
		valueLangName = "";
		createControls(parentLayout);
		CheckLanguageCenterWise();
		new FormActivity().sendCaptureScreenshot(RespondentDetails.this, false,
				"Respondent Details");
	}

	/* create dynamic controls based on array */
	@SuppressWarnings("deprecation")
	private void createControls(GridLayout parent) {
		// A single try wraps the whole build. An exception in any row, such as a bad number in the
		// configuration, stops that row and all later rows, while rows already added stay on
		// screen.
		try {
			// posrow/poscolumn flag the orientation of the current field,
			// gridrow/gridcolumn hold the current grid cell.
			int fldtype = 0, posrow = 0, poscolumn = 0, gridrow = 1, gridcolumn = 1;
			boolean isDistrictField = false;

			// Column use per row: 0 caption, 1 type, 2 visibility ("0" hides), 3 position, 6
			// "min;max" length, 7 sub-validation, 8 image code, 9 button action, 11 required flag
			// used as tag prefix, 12 hint or message text, 13 font size, 14 XML tag. Each
			// control's view id is this row index i.
			for (int i = 1; i < ClsDeclaration.arrRespDetails.length; i++) {

				fldtype = Integer.parseInt(ClsDeclaration.arrRespDetails[i][1]);// Field
																				// Type.
				String fieldcapt = ClsDeclaration.arrRespDetails[i][0];
				if (fieldcapt == null)
					fieldcapt = "";

				// When a district list is available, the District Name row is always built as a
				// spinner (type 6), whatever type the row declares.
				isDistrictField = fieldcapt.equals("District Name")
						&& ClsMIDH.isDistrictListAvailable;

				if (isDistrictField == true)
					fldtype = 6;

				// Font size of control.
				int scrsize = Integer
						.parseInt(ClsDeclaration.arrRespDetails[i][13]);

				// values setting for controls.
				String fielddefval = ClsDeclaration.arrRespDetails[i][12];
				if (fielddefval == null)
					fielddefval = "";

				String chk = ClsDeclaration.arrRespDetails[i][2];// Visible or
																	// Invisible
																	// Control.
				String posofscr = ClsDeclaration.arrRespDetails[i][3];// position
																		// of
																		// Row
																		// and
																		// Column
																		// Orientation.

				if (!posofscr.contains(".")) {
					// A position without "." starts a new grid row at column 0, and one with "."
					// moves one column right. With gridrow starting at 1, positions "1", "1.1" and
					// "2" land in (2,0), (2,1) and (3,0).
					poscolumn = 0;
					posrow = 1;
				}
				if (posofscr.contains(".")) {
					poscolumn = 1;
					posrow = 0;
				}

				String fieldvariablename = ClsDeclaration.arrRespDetails[i][14];// XMLTag(in
																				// database
																				// defined
																				// name)
				String fdatatag = ClsDeclaration.arrRespDetails[i][14];
				// Format is "min;max". For example "10;10" gives a LengthFilter of 10 and a
				// minimum-length tag of 10; a value without ";" throws when split and indexed.
				String mValid = ClsDeclaration.arrRespDetails[i][6];// min and
																	// max
																	// length
				String msubValid = ClsDeclaration.arrRespDetails[i][7];
				String imgCode = ClsDeclaration.arrRespDetails[i][8];
				String imgcapipath = "";
				Element mdataRow = null;

				// The edit-mode row is looked up by its id attribute; the DOM getElementById finds
				// it only if that attribute is treated as an ID in the loaded document.
				if (ClsDeclaration.isInEditMode) {
					mdataRow = gdoc.getElementById(ClsDeclaration.projectName
							+ "_" + respId);
				}

				String argScno = ClsDeclaration.arrRespDetails[i][11];
				// An image code of "0" means no caption image. Any other code names an asset under
				// ResImageCapiPath, and it is shown before the control in the same horizontal row.
				// If the asset fails to open, an empty ImageView is still added.
				if (!imgCode.equals("0"))
					imgcapipath = ClsDeclaration.ResImageCapiPath + imgCode;
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);

				if (imgcapipath.equals("") == false) {
					LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsImg.setMargins(5, 5, 5, 5);
					ImageView capimg = new ImageView(this);
					try (InputStream imgStream = getAssets().open(imgcapipath)) {
						Drawable imagedefault = Drawable.createFromStream(
								imgStream, null);
						capimg.setImageDrawable(imagedefault);
						capimg.setScaleType(ImageView.ScaleType.FIT_XY);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					capimg.setLayoutParams(paramsImg);
					ll.addView(capimg);
				}

				// Every case moves the grid position the same way before building its layout
				// params, so a row's cell depends only on the positions of the rows before it.
				switch (fldtype) {
				case 1:// lable
					TextView lb = new TextView(this);
					lb.setText(fieldcapt);
					HighlightText(lb);
					lb.setTextSize(scrsize);
					lb.setTypeface(null, Typeface.BOLD);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams1 = getGridLayoutParam(
							gridrow, gridcolumn);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 10, 10, 10);
					lb.setLayoutParams(params);
					if (chk.equals("0"))
						lb.setVisibility(View.INVISIBLE);
					lb.setId(i);

					ll.setLayoutParams(tvParams1);
					ll.addView(lb);
					break;

				// The plain tag has the form prefix_caption:xmltag. For example "1_Name:Resp_Name"
				// marks the field required, gives "Name" for messages and stores the value under
				// Resp_Name; checkForValidation splits it at the first "_" and the ":".
				case 2:// Edittext
					EditText et = new EditText(this);
					et.setId(i);
					et.setTextSize(scrsize);
					et.setBackground(getResources().getDrawable(
							R.drawable.resp_det_edit_text));

					et.setHint(fielddefval);
					et.setTypeface(null, Typeface.NORMAL);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams2 = getGridLayoutParam(
							gridrow, gridcolumn);
					tvParams2.setGravity(Gravity.FILL);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					params3.setMargins(10, 10, 10, 10);

					et.setLayoutParams(params3);
					if (chk.equals("0"))
						et.setVisibility(View.INVISIBLE);
					String[] arrmVal = mValid.split(";");
					int maxlen = Integer.parseInt(arrmVal[1]);
					int minlen = Integer.parseInt(arrmVal[0]);
					et.setFilters(new InputFilter[] { new LengthFilter(maxlen) });
					et.setTag(R.string.tagRespDtlsMinLength, minlen);
					// Sub-validation "1" gives a numeric keyboard and "2" a text keyboard. Any
					// other value, such as "3", keeps the default input type; checkForValidation
					// treats "3" as an email field.
					if (msubValid.equals("1")) {
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (msubValid.equals("2")) {

						et.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					// The keyed tags hold the hint text, used in the "Please Enter" message, the
					// sub-validation code and the minimum length. The plain tag carries identity
					// and the required flag.
					et.setTag(argScno + "_" + fieldcapt + ":" + fieldvariablename);
					et.setTag(R.string.tagEditText, fielddefval);
					et.setTag(R.string.tagRespDtlsValidation, msubValid);
					// Only the first element with this XML tag is used; if there is none the field
					// keeps its hint.
					if (ClsDeclaration.isInEditMode) {
						NodeList nl = mdataRow
								.getElementsByTagName(fieldvariablename);
						if (nl != null && nl.getLength() > 0) {
							et.setText(nl.item(0).getTextContent());
						}
					}

					// If state.
					if (fieldcapt.equals("State")) {
						et.setText(ClsDeclaration.gcentreName);
						et.setEnabled(false);
					}

					et.setMaxWidth(700);
					ll.setLayoutParams(tvParams2);
					ll.addView(et);
					break;

				// Checkbox and radio tags use the reverse order, xmltag_prefix, so the part before
				// the first "_" is the group or field name. In edit mode a checkbox is checked
				// when the stored value equals its caption.
				case 3:// Checkbox
					CheckBox cb = new CheckBox(this);
					cb.setText(fieldcapt);
					cb.setTextSize(scrsize);
					cb.setTypeface(null, Typeface.BOLD);
					cb.setId(i);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams3 = getGridLayoutParam(
							gridrow, gridcolumn);

					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cb.setLayoutParams(params5);
					if (chk.equals("0"))
						cb.setVisibility(View.INVISIBLE);
					cb.setTag(fieldvariablename + "_" + argScno);
					if (ClsDeclaration.isInEditMode) {
						String res = mdataRow
								.getElementsByTagName(fieldvariablename)
								.item(0).getTextContent();
						if (res.equals(fieldcapt)) {
							cb.setChecked(true);
						}
					}
					ll.setLayoutParams(tvParams3);
					ll.addView(cb);
					break;
				// Each radio option is a separate row with no RadioGroup; options that share an
				// XML tag act as one group through rdCheckChange. In edit mode an option is
				// checked when the stored value equals its trimmed caption.
				case 4:// Radio
					RadioButton rb = new RadioButton(this);
					rb.setTag(fieldvariablename + "_" + argScno);
					rb.setText(fieldcapt);
					rb.setTextSize(scrsize);
					rb.setTypeface(null, Typeface.BOLD);
					rb.setId(i);

					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams4 = getGridLayoutParam(
							gridrow, gridcolumn);

					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rb.setLayoutParams(params4);
					if (chk.equals("0"))
						rb.setVisibility(View.INVISIBLE);

					rb.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rdCheckChange(v);
						}
					});
					if (ClsDeclaration.isInEditMode) {
						String res = mdataRow
								.getElementsByTagName(fieldvariablename)
								.item(0).getTextContent();
						if (res == null)
							res = "";
						if (!res.equals("")) {

							if (res.equals(fieldcapt.trim())) {
								rb.setChecked(true);
							}
						}

						if (fieldvariablename.equals(fieldLangName)) {
							valueLangName = res;
						}

					}
					ll.setLayoutParams(tvParams4);
					ll.addView(rb);
					break;

				// The spinner's caption, before ":", is the key into hsSpinnerItemText and
				// hsSpinnerItemCode. In edit mode sValue is the stored code, which addComboItem or
				// FillDistrictList matches to select the item.
				case 6:// Spinner
					Spinner spn = new Spinner(this);

					spn.setId(i);
					spn.setTag(fieldcapt + ":" + fieldvariablename);

					spn.setTag(R.string.tagSpinner, fielddefval);
					spn.setTag(R.string.tagRespDtlsSpinnerItemText,
							ClsDeclaration.hsSpinnerItemText);
					spn.setTag(R.string.tagRespDtlsSpinnerItemCode,
							ClsDeclaration.hsSpinnerItemCode);
					spn.setBackground(getResources().getDrawable(
							R.drawable.resp_det_edit_text));

					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}

					GridLayout.LayoutParams tvParams6 = getGridLayoutParam(
							gridrow, gridcolumn);
					tvParams6.setGravity(Gravity.FILL);

					LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					params6.setMargins(10, 10, 10, 10);
					spn.setLayoutParams(params6);
					if (chk.equals("0"))
						spn.setVisibility(View.INVISIBLE);

					String sValue = "";
					if (ClsDeclaration.isInEditMode) {
						sValue = gdoc
								.getElementById(
										ClsDeclaration.projectName + "_"
												+ respId)
								.getElementsByTagName(fieldvariablename)
								.item(0).getTextContent();
					}

					if (fieldcapt.equals("District Name"))
						new ClsMIDH().FillDistrictList(RespondentDetails.this,
								spn, sValue);
					else
						addComboItem(spn, sValue);
					// Runs on every selection, including the first. It rescans the whole grid in
					// child order, collects code "098" or "18" from any visible spinner, and then
					// shows or hides the Others District Specify and Other Unit Specify fields. A
					// hidden field is also cleared. A specify field is updated correctly only if
					// its spinner comes earlier in the grid.
					spn.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0 is the placeholder entry, so it is drawn grey in the
							// spinner's displayed view.
							if (arg2 == 0)
								((TextView) arg0.getChildAt(arg2))
										.setTextColor(Color.GRAY);

							View child;
							Spinner spnCmb;
							String viewTag = "";
							String spnfldName = "";
							String spnTxt = "";
							ArrayList<String> al;
							ArrayList<String> alCodes;
							EditText et;
							String code = "", codeUnit = "";

							for (int row = 0; row < parentLayout
									.getChildCount(); row++) {
								child = parentLayout.getChildAt(row);
								isShowDialog = false;
								if (child.getVisibility() == View.INVISIBLE)
									continue;
								else {
									LinearLayout rl = (LinearLayout) child;

									for (int i = 0; i < rl.getChildCount(); i++) {
										View child1 = rl.getChildAt(i);

										if (child1 instanceof Spinner) {
											spnCmb = (Spinner) child1;
											viewTag = child1.getTag()
													.toString();
											spnfldName = viewTag.substring(0,
													viewTag.indexOf(":"));
											spnTxt = (String) spnCmb
													.getSelectedItem();
											al = ClsDeclaration.hsSpinnerItemText
													.get(spnfldName);
											alCodes = ClsDeclaration.hsSpinnerItemCode
													.get(spnfldName);
											// Text is mapped to a code through the parallel lists
											// by index. With texts ["Select","A","Others"] and
											// codes ["0","001","098"], choosing "Others" gives
											// index 2 and code "098".
											if (!spnTxt.equals("")) {
												String spnCode = alCodes.get(al
														.indexOf(spnTxt));
												if (spnCode.equals("098"))
													code = spnCode;
												if (spnCode.equals("18"))
													codeUnit = spnCode;
											}

										}

										if (child1 instanceof EditText) {
											et = (EditText) child1;
											viewTag = child1.getTag()
													.toString();
											// For edit texts the caption sits between the first
											// "_" and the ":" of the tag, so the prefix is
											// skipped.
											spnfldName = viewTag.substring(
													viewTag.indexOf("_") + 1,
													viewTag.indexOf(":"));

											if (spnfldName
													.equals("Others District Specify")) {
												if (code.equals("098")) {
													et.setVisibility(View.VISIBLE);
												} else {
													et.setVisibility(View.INVISIBLE);
													et.setText("");
												}
											} else if (spnfldName
													.equals("Other Unit Specify")) {
												if (codeUnit.equals("18")) {
													et.setVisibility(View.VISIBLE);
												} else {
													et.setVisibility(View.INVISIBLE);
													et.setText("");
												}
											}
										}
									}
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					ll.setLayoutParams(tvParams6);

					ll.addView(spn);
					break;
				// Button row: action "3" is Next and "4" is Exit. The action is kept as the tag so
				// the shared listener can tell them apart.
				case 7:
					String mBtnaction = ClsDeclaration.arrRespDetails[i][9];
					ImageButton btnND = new ImageButton(this);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					if (mBtnaction.equals("3")) {
						btnND.setImageResource(R.drawable.btn_next);
					} else if (mBtnaction.equals("4")) {
						btnND.setImageResource(R.drawable.btn_exit);
					}

					btnND.setId(i);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams7 = getGridLayoutParam(
							gridrow, gridcolumn);
					btnND.setBackgroundColor(getResources().getColor(
							R.color.white));
					btnND.setLayoutParams(params2);
					if (chk.equals("0"))
						btnND.setVisibility(View.INVISIBLE);

					btnND.setTag(mBtnaction);

					btnND.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String tag = v.getTag().toString();

							if (tag.equals("3")) {
								// checkForValidation returns true when a rule fails, so false here
								// means the form passed.
								if (checkForValidation() == false) {
									// Terminate path: once confirmed it saves the same way as Next
									// and writes the file, then goes to Login, skipping the
									// live-status, recording and text-file steps below.
									if (tvTerminate.getVisibility() == View.VISIBLE) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												RespondentDetails.this);
										builder.setMessage(ClsDeclaration.terminateMsg);
										builder.setTitle(ClsDeclaration.projectName);
										builder.setIcon(R.drawable.critical);
										builder.setPositiveButton(
												R.string.strYes,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int arg1) {
														AssignArray();
														clsFn.saveExistingData(
																arrFieldsValues,
																gdataRow);
														clsFn.writeDataToXML(
																gdoc,
																DTXMLFile);

														finish();
														Intent i = new Intent(
																getApplicationContext(),
																Login.class);
														startActivity(i);
													}
												});
										builder.setNegativeButton(
												R.string.strNo,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int arg1) {
													}
												});
										builder.show();
									} else // Next Click
									{

										/**
										 * Save to the data document.
										 * */
										AssignArray();
										clsFn.saveExistingData(arrFieldsValues,
												gdataRow);
										clsFn.writeDataToXML(gdoc, DTXMLFile);
										((CAPIStructure) RespondentDetails.this
												.getApplication())
												.setDataRow(gdataRow);
										((CAPIStructure) RespondentDetails.this
												.getApplication())
												.setDataSet(gdoc);

										ClsDeclaration.gdataRow = ((CAPIStructure) RespondentDetails.this
												.getApplication()).getDataRow();
										ClsDeclaration.gdoc = ((CAPIStructure) RespondentDetails.this
												.getApplication()).getDataset();

										if (ClsDeclaration.isRandomRecOn
												.equals("1"))
											ClsFunction
													.GetRandomRecordingQuestions(DTXMLFile);

										// The sequence stack is set only when the stored
										// Successful value is "0" and the last-access start flag
										// is on.
										if (gdoc.getElementById(
												ClsDeclaration.projectName
														+ "_" + respId)
												.getElementsByTagName(
														"Successful").item(0)
												.getTextContent()
												.equals("0")
												&& ClsDeclaration.mBlnStartLastAccess) {
											clsFn.setSequenceStack();
										}
										// These three globals are read back from the saved row, so
										// they reflect what was just written.
										ClsDeclaration.uniqRespId = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldUniqRespId)
												.item(0).getTextContent();
										ClsDeclaration.respName = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldRespName)
												.item(0).getTextContent();
										ClsDeclaration.interviewerName = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldInterviewerName)
												.item(0).getTextContent();

										// The text file is created only for a new respondent, not
										// when an existing record is edited.
										if (!ClsDeclaration.isInEditMode)// Check
																			// Edit
																			// mode
																			// or
																			// not.
											ClsFunction.createTextFile(respId,
													"0");

										UpdateLiveStausxml("");// create or
																// update
																// livestatus.XML
																// file.
										uploadLiveStatus();// upload live
															// records.

										try {
											// fillAlertmsgs receives the language code that
											// getLanguageCode stored during AssignArray. A failure
											// here is only printed and navigation continues.
											ClsFunction functions = new ClsFunction();
											functions
													.fillAlertmsgs(
															ClsDeclaration.ndPriorities,
															ClsCapiupdate.mTempLangCodeSel);
										} catch (Exception e) {
											e.printStackTrace();
										}
										finish();
										Intent i = new Intent(
												getApplicationContext(),
												FormActivity.class);
										startActivity(i);
									}
								} else {
									showMessageBox();
								}

							} else if (tag.equals("4")) {// Exit Click
								// Exit asks for confirmation, then stops recording and closes
								// without saving anything.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RespondentDetails.this);
								builder.setTitle(ClsDeclaration.projectName);
								builder.setMessage("Are you sure you want to exit?");
								builder.setIcon(R.drawable.question);
								builder.setPositiveButton(
										"Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												ClsFunction.StopRecording();
												finish();
											}
										});
								builder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
											}
										});
								builder.show();
							}

						}
					});

					ll.setLayoutParams(tvParams7);
					ll.addView(btnND);
					break;

				// Same as type 2, except bold text, multi-line input for sub-validation "2", text
				// starting at the top and a minimum height of 100.
				case 8:// // Edittext
					EditText etext = new EditText(this);
					etext.setId(i);
					etext.setTextSize(scrsize);
					etext.setBackground(getResources().getDrawable(
							R.drawable.resp_det_edit_text));

					etext.setHint(fielddefval);
					etext.setTypeface(null, Typeface.BOLD);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					GridLayout.LayoutParams tvParams8 = getGridLayoutParam(
							gridrow, gridcolumn);

					tvParams8.setGravity(Gravity.FILL);

					LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					params8.setMargins(10, 10, 10, 10);

					etext.setLayoutParams(params8);

					if (chk.equals("0"))
						etext.setVisibility(View.INVISIBLE);
					String[] arrmVal2 = mValid.split(";");
					int maxlen2 = Integer.parseInt(arrmVal2[1]);
					int minlen2 = Integer.parseInt(arrmVal2[0]);
					etext.setFilters(new InputFilter[] { new LengthFilter(maxlen2) });
					etext.setTag(R.string.tagRespDtlsMinLength, minlen2);
					if (msubValid.equals("1")) {
						etext.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (msubValid.equals("2")) {
						etext.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					}
					etext.setTag(argScno + "_" + fieldcapt + ":"
							+ fieldvariablename);
					etext.setTag(R.string.tagEditText, fielddefval);
					etext.setTag(R.string.tagRespDtlsValidation, msubValid);

					if (ClsDeclaration.isInEditMode) {
						NodeList nl = mdataRow
								.getElementsByTagName(fieldvariablename);
						if (nl != null && nl.getLength() > 0) {
							etext.setText(nl.item(0).getTextContent());
						}
					}

					etext.setGravity(Gravity.TOP);
					etext.setMinHeight(100);
					ll.setLayoutParams(tvParams8);
					ll.addView(etext);

					break;

				// Photo row: an inflated layout holding a capture button and an image view. The
				// image view's tag is "0" when there is no photo and "1" when there is one, and
				// checkForValidation reads that flag; the file name goes in tagPhotoName.
				case 9:// Image capture
					LayoutInflater inflator = getLayoutInflater();
					final RelativeLayout rl = (RelativeLayout) inflator
							.inflate(R.layout.activity_photocapture, null);
					// A prefix of "1" makes the photo required in checkForValidation.
					rl.setTag(argScno + "_" + fieldcapt + ":" + fieldvariablename);
					rl.setId(i);
					if (posrow != 0) {
						gridrow++;
						gridcolumn = 0;
					}
					if (poscolumn != 0) {
						gridcolumn++;
					}
					LinearLayout.LayoutParams tvParams9 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					GridLayout.LayoutParams gtvParams9 = getGridLayoutParam(
							gridrow, gridcolumn);
					rl.setLayoutParams(tvParams9);
					if (chk.equals("0"))
						rl.setVisibility(View.INVISIBLE);

					ImageButton btn = (ImageButton) rl
							.findViewById(R.id.imgPhotoCapture);
					ImageView img = (ImageView) rl.findViewById(R.id.imgPhoto);

					String mimg = "";
					if (ClsDeclaration.isInEditMode)
						mimg = mdataRow.getElementsByTagName(fieldvariablename)
								.item(0).getTextContent();
					if (mimg == null)
						mimg = "";

					// In edit mode the stored file name is decoded from PhotoDirectory and shown,
					// and the row is marked as having a photo.
					if (mimg.equals("")) {
						img.setTag("0");
					} else {
						img.setTag("1");
						img.setTag(R.string.tagPhotoName, mimg);
						bmp = BitmapFactory.decodeFile(ClsDeclaration.PhotoDirectory
								+ mimg);
						img.setImageBitmap(bmp);
					}

					// Any exception while showing the bitmap is only printed, so the row is still
					// added.
					try {
						// On Captured Image Display if already Data Exists.
						if (bmp != null) {
							img.setImageBitmap(bmp);
							img.setTag("1");
							imgView.setTag(R.string.tagPhotoName, imageFname);
						}
					} catch (Exception ex) {
						ex.printStackTrace();

					}

					RelativeLayout.LayoutParams add_Params = (RelativeLayout.LayoutParams) btn
							.getLayoutParams();

					// The capture button is forced to 25 by 25 pixels.
					add_Params.height = 25;
					add_Params.width = 25;

					btn.setLayoutParams(add_Params);

					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The file name is projectName_date_respId_xmltag.jpg, with the date
							// formatted by dtImagePattern. imgView is pointed at this row's image
							// so onActivityResult updates the right row, and the camera writes to
							// the file through EXTRA_OUTPUT under request code 1.
							Calendar c = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat(
									ClsDeclaration.dtImagePattern);
							String formattedDate = sdf.format(c.getTime());
							imageFname = ClsDeclaration.projectName + "_"
									+ formattedDate + "_" + respId + "_"
									+ fdatatag + ".jpg";

							imgView = (ImageView) rl
									.findViewById(R.id.imgPhoto);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(ClsDeclaration.PhotoDirectory,
									imageFname);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(f));
							imageUri = Uri.fromFile(f);
							startActivityForResult(intent, 1);
						}
					});

					ll.setLayoutParams(gtvParams9);
					ll.addView(rl);
					break;
				}

				// Every row's LinearLayout is added, even for a type code no case handles; such a
				// row holds only its caption image, if any.
				parent.addView(ll);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 is handled. On success the bitmap is loaded from imageUri, since the
		// camera wrote to that file, and the row is marked "1" with imageFname so validation saves
		// the name.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageUri;
				getContentResolver().notifyChange(selectedImage, null);
				ContentResolver cr = getContentResolver();
				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(cr,
							selectedImage);
					bmp = bitmap;
					imgView.setImageBitmap(bitmap);
					imgView.setTag("1");
					imgView.setTag(R.string.tagPhotoName, imageFname);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, " Picture was not taken ",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, " Picture was not taken ",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shows msg, which checkForValidation set, in a dialog whose only button closes it.
	 */
	private void showMessageBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(ClsDeclaration.projectName);
		builder.setIcon(R.drawable.critical);
		builder.setPositiveButton(R.string.strOk,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
					}
				});
		builder.show();
	}

	/**
	 * The group key is the tag text before the first "_", that is the XML tag. Every radio in the
	 * group is unchecked across all rows, and then the clicked one is checked. The inner loop goes
	 * one index past the end; getChildAt returns null there and the instanceof test skips it.
	 */
	private void rdCheckChange(View v) {
		View child;
		String tagName = v.getTag().toString();
		String selView = tagName.substring(0, tagName.indexOf("_"));
		try {
			for (int row = 0; row < parentLayout.getChildCount(); row++) {
				LinearLayout llParent = (LinearLayout) parentLayout
						.getChildAt(row);

				for (int i = 0; i <= llParent.getChildCount(); i++) {
					child = llParent.getChildAt(i);
					if (child instanceof RadioButton) {
						tagName = child.getTag().toString();
						tagName = tagName.substring(0, tagName.indexOf("_"));
						if (tagName.equals(selView)) {
							RadioButton rb = (RadioButton) child;
							rb.setChecked(false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((RadioButton) v).setChecked(true);
	}

	/**
	 * Item texts come from hsSpinnerItemText under the spinner's caption. The stored value is a
	 * code, so it is matched against the code list and the same index is selected. An empty value
	 * leaves the first item selected.
	 */
	private void addComboItem(Spinner cmb, String valueEdit) {

		ArrayList<String> alItems = new ArrayList<String>();
		ArrayList<String> alCodes = new ArrayList<String>();
		String viewTag;
		String cmbName = "";
		viewTag = cmb.getTag().toString();
		cmbName = viewTag.substring(0, viewTag.indexOf(":"));

		ArrayList<String> alNew = ClsDeclaration.hsSpinnerItemText.get(cmbName);
		alCodes = ClsDeclaration.hsSpinnerItemCode.get(cmbName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				RespondentDetails.this, android.R.layout.simple_list_item_1,
				alNew);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		cmb.setAdapter(adapter);

		if (!valueEdit.equals("")) {
			// select the stored item when editing
			for (int i = 0; i < alCodes.size(); i++) {
				String chkValue = valueEdit;
				if (chkValue.equals(alCodes.get(i))) {
					cmb.setSelection(i);
					// A restored Component Name is locked when a real item, not the first one, was
					// found.
					if (cmbName.equals("Component Name")) {
						if (i != 0) {
							cmb.setEnabled(false);
						}
					}
					break;
				}
			}
		}

	}

	/**
	 * Returns true at the first failed rule, with msg set, and false when every visible control
	 * passes. It also rebuilds hsFieldsValues along the way, so after a failure that table holds
	 * only the fields scanned before it.
	 */
	private boolean checkForValidation() {
		Hashtable<String, Boolean> hsCheckBox = new Hashtable<String, Boolean>();
		msg = "";

		hsFieldsValues = new Hashtable<String, String>();
		int row, i;

		for (row = 0; row < parentLayout.getChildCount(); row++) {

			LinearLayout tl = (LinearLayout) parentLayout.getChildAt(row);

			View child;
			isShowDialog = false;
			// Invisible rows and controls are skipped, so hidden fields such as an unused specify
			// box are neither checked nor saved.
			if (tl.getVisibility() == View.INVISIBLE) {
				continue;
			}

			for (i = 0; i < tl.getChildCount(); i++) {

				child = tl.getChildAt(i);

				if (child.getVisibility() == View.INVISIBLE)
					continue;

				// A required edit text, prefix "1", must be non-empty, meet its minimum length
				// and, with sub-validation "3", match the email pattern. For example, with a
				// minimum of 10, the entry "98765" has length 5 and fails with "Please Enter
				// proper" plus the caption.
				if (child instanceof EditText) {
					EditText et = (EditText) child;
					String viewTag = child.getTag().toString();
					String txt = viewTag.substring(viewTag.indexOf("_") + 1,
							viewTag.indexOf(":"));
					String fieldNm = viewTag.substring(viewTag.indexOf(":") + 1);
					String isValidate = viewTag.substring(0,
							viewTag.indexOf("_"));

					hsFieldsValues.put(fieldNm, et.getText().toString().trim());
					String mtempString = child.getTag(R.string.tagEditText)
							.toString();
					String subValidate = child
							.getTag(R.string.tagRespDtlsValidation).toString();
					if (isValidate.equals("1")) {
						if (et.getText().toString().trim().equals("")) {
							msg = "Please Enter " + mtempString;
							return true;
						}
						int minlen = Integer.parseInt(child.getTag(
								R.string.tagRespDtlsMinLength).toString());
						if ((minlen > 0) & (et.getText().toString().trim().length() < minlen)) {
							msg = "Please Enter proper " + txt;
							return true;
						}
						if (subValidate.equals("3")) {
							if (!Emailvalidation(et.getText().toString().trim())) {
								msg = "Please Enter proper Email ID";
								return true;
							}
						}
					}
					// Mobileno's minimum length applies even when it is not required, but only if
					// something was typed.
					if (fieldNm.equals("Mobileno")) {
						if (!et.getText().toString().trim().equals("")) {
							int minlen = Integer.parseInt(child.getTag(
									R.string.tagRespDtlsMinLength).toString());
							if ((minlen > 0) & (et.getText().toString().trim().length() < minlen)) {
								msg = "Please Enter proper " + txt;
								return true;
							}
						}
					}

				}

				// Every visible spinner is required: position 0 is the placeholder and fails. The
				// selected item's code, not its text, is stored under the XML tag.
				if (child instanceof Spinner) {
					Spinner cmb = (Spinner) child;
					String viewTag = child.getTag().toString();
					String cmbName = viewTag.substring(0, viewTag.indexOf(":"));
					String cmbfield = viewTag.substring(viewTag.indexOf(":") + 1);
					String cmbTxt = cmb.getSelectedItem().toString();
					String CmbValidateMsg = child.getTag(R.string.tagSpinner)
							.toString();

					if (cmb.getSelectedItemPosition() < 1) {
						msg = "Please Select " + CmbValidateMsg;
						return true;
					}

					ArrayList<String> alTex = ClsDeclaration.hsSpinnerItemText
							.get(cmbName);
					ArrayList<String> alCodes = ClsDeclaration.hsSpinnerItemCode
							.get(cmbName);

					if (!cmbTxt.equals("")) {
						int indexText = alTex.indexOf(cmbTxt);
						hsFieldsValues.put(cmbfield, alCodes.get(indexText));
					}
				}

				// hsCheckBox holds one flag per radio group, and once any option is seen checked
				// the flag stays true. Gender with Male unchecked and then Female checked ends
				// true; the checked caption is stored.
				if (child instanceof RadioButton) {
					String viewTag = child.getTag().toString();
					String rdField = viewTag
							.substring(0, viewTag.indexOf("_"));
					RadioButton rb = (RadioButton) child;

					if (rb.isChecked())
						hsFieldsValues.put(rdField, rb.getText().toString()
								.trim());
					if (hsCheckBox.containsKey(rdField)) {
						if (!hsCheckBox.get(rdField)) {
							hsCheckBox.put(rdField, rb.isChecked());
						}
					} else {
						hsCheckBox.put(rdField, rb.isChecked());
					}
				}

				// A checkbox's tag gives its name before the first "_" and its required flag after
				// it. Only flag "1" joins the group check, and a checked box stores its caption.
				if (child instanceof CheckBox) {
					String viewTag = child.getTag().toString();
					String cbName = viewTag
							.substring(0, viewTag.indexOf("_"));
					String validationText = viewTag.substring(viewTag
							.indexOf("_") + 1);

					CheckBox cb = (CheckBox) child;

					if (cb.isChecked() == true)
						hsFieldsValues.put(cbName, cb.getText().toString()
								.trim());

					if (validationText.equals("1")) {
						if (hsCheckBox.containsKey(cbName)) {
							if (!hsCheckBox.get(cbName)) {
								hsCheckBox.put(cbName, cb.isChecked());
							}
						} else {
							hsCheckBox.put(cbName, cb.isChecked());
						}
					}

				}
				// A photo row stores the file name under its XML tag when it has a photo, and
				// fails with a capture message when it is required and has none.
				if (child instanceof RelativeLayout) {
					String viewtag = child.getTag().toString();

					String photofieldNm = viewtag.substring(
							viewtag.indexOf("_") + 1, viewtag.indexOf(":"));
					String photofieldvariablename = viewtag.substring(viewtag
							.indexOf(":") + 1);
					String isphotovalidate = viewtag.substring(0,
							viewtag.indexOf("_"));
					ImageView img = (ImageView) child.findViewById(R.id.imgPhoto);
					if (img.getTag().equals("1")) {
						String photoName = (String) img
								.getTag(R.string.tagPhotoName);
						hsFieldsValues.put(photofieldvariablename, photoName);
					}

					if (isphotovalidate.equals("1")) {
						if (img.getTag().equals("0")) {
							msg = "Please capture photo of " + photofieldNm;
							isShowDialog = true;
							return true;
						}

					}
				}

			}
		}
		// Any radio group, or required checkbox group, with nothing selected fails here. Hashtable
		// order is not defined, so when several groups are unmet, which name appears in the
		// message can vary.
		if (!hsCheckBox.isEmpty()) {
			for (String key : hsCheckBox.keySet()) {
				if (!hsCheckBox.get(key)) {
					msg = "Please select " + key;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places a view at one grid row and column, each with a span of one, with 5-pixel margins.
	 */
	private GridLayout.LayoutParams getGridLayoutParam(int rowno, int columnno) {
		GridLayout.LayoutParams tvParams = new GridLayout.LayoutParams();
		tvParams.rowSpec = GridLayout.spec(rowno);
		tvParams.columnSpec = GridLayout.spec(columnno);

		tvParams.setMargins(5, 5, 5, 5);
		return tvParams;
	}
	
	// Email Validation.
	public boolean Emailvalidation(String value) {
		pattern = Pattern.compile(strPattern);
		matcher = pattern.matcher(value);
		return matcher.matches();
	}
	
		/**
		 * The array gets two extra rows beyond the collected fields. Fields come in Hashtable
		 * order, then the language code goes at nIndex and Unit_Desc at nIndex+1. nUnit stays 0
		 * when no key equals "unit" ignoring case, and then the first entry's value is used as the
		 * unit code.
		 */
		private void AssignArray() {
			int nIndex = 0, nUnit = 0;
			arrFieldsValues = new String[hsFieldsValues.size() + 2][2];
			for (String key : hsFieldsValues.keySet()) {
				arrFieldsValues[nIndex][0] = key;
				arrFieldsValues[nIndex][1] = hsFieldsValues.get(key);
				if (key.equalsIgnoreCase("unit"))
					nUnit = nIndex;
				nIndex++;
			}
			// Add language field
			arrFieldsValues[nIndex][0] = fieldLangCode;
			arrFieldsValues[nIndex][1] = getLanguageCode(hsFieldsValues
					.get(fieldLangName));
			// Add Unit Desc by code.
			ArrayList<String> alItemsCode;
			ArrayList<String> alItems;

			alItems = ClsDeclaration.hsSpinnerItemText.get("Unit");
			alItemsCode = ClsDeclaration.hsSpinnerItemCode.get("Unit");
			String mCode = arrFieldsValues[nUnit][1];
			if (mCode == null)
				mCode = "";
			// An empty unit code becomes "0" and is looked up like any other code.
			if (mCode.equals(""))
				mCode = "0"; // If code is empty assign 0.

			arrFieldsValues[nIndex + 1][0] = "Unit_Desc";
			if (!mCode.equals("")) {
				int indexText = alItemsCode.indexOf(mCode);

				// Code "18" takes its description from the Unit_other field; any other code takes
				// the unit text at the same index as the code.
				if (mCode.equals("18")) {
					arrFieldsValues[nIndex + 1][1] = hsFieldsValues
							.get("Unit_other");
				} else {
					arrFieldsValues[nIndex + 1][1] = alItems.get(indexText);
				}
			}
		}

		// get language code from language name.
		private String getLanguageCode(String langName) {

			// Only English and Hindi are mapped: English gives code "01" and column "37", Hindi
			// gives "02" and "38". It also sets the translation and regional display flags and the
			// regional column, so Hindi gives regcolumnnumber 37.
			String langCode = "", colstring = "";

			if (langName.trim().toUpperCase().equals("English".toUpperCase())) {
				langCode = "01";
				colstring = "37";
			} else if (langName.trim().toUpperCase()
					.equals("Hindi".toUpperCase())) {
				langCode = "02";
				colstring = "38";
			}
			ClsCapiupdate.mTempLangCodeSel = langCode;
			ClsCapiupdate.mTempLangSel = langName;

			// Translation is off only for English.
			if (langCode.equals(ClsDeclaration.EnglishLangCode))
				ClsDeclaration.gblnTranslation = false;
			else
				ClsDeclaration.gblnTranslation = true;
			// assign variable based on language.
			ClsDeclaration.langSel = langName;
			ClsDeclaration.langCodeSel = langCode;
			if (langCode.equals(ClsDeclaration.EnglishLangCode)) {
				ClsDeclaration.RegionalDisplay = false;
			} else {
				ClsDeclaration.RegionalDisplay = true;
			}
			ClsDeclaration.regcolumnnumber = Integer.parseInt(colstring) - 1;
			ClsDeclaration.regLangCodeCol = langCode;
			ClsDeclaration.regLangName = langName.trim();
			return langCode;
		}

	// Create or Update LiveStatus.xml file.
	private void UpdateLiveStausxml(String cntValue) {

		// The live-status file is deleted and recreated with an empty NewDataSet root each time,
		// so after this runs it holds at most this respondent's entry. The file is then parsed
		// back so DOM calls can add the entry.
		ClsFunction objFun = new ClsFunction();
		File xmlLiveFile;
		LiveStatusPath = ClsDeclaration.projectDirectory
				+ ClsDeclaration.projectName;
		LiveStatusPath = LiveStatusPath + "_LiveStatus.xml";

		xmlLiveFile = new File(LiveStatusPath);
		
		try {
			if (xmlLiveFile.exists())
				xmlLiveFile.delete();

			xmlLiveFile.createNewFile();

			FileOutputStream mFileOutStream = new FileOutputStream(xmlLiveFile);
			XmlSerializer mSerializer = Xml.newSerializer();
			mSerializer.setOutput(mFileOutStream, "UTF-8");
			mSerializer.startDocument(null, true);
			mSerializer
					.setFeature(
							"http://xmlpull.org/v1/doc/features.html#indent-output",
							true);
			mSerializer.startTag(null, "NewDataSet");

			mSerializer.endTag(null, "NewDataSet");
			mSerializer.endDocument();
			mSerializer.flush();
			mFileOutStream.close();

			DocumentBuilderFactory objDbmFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder objDocBuilder;

			objDocBuilder = objDbmFactory.newDocumentBuilder();

			Document doc = objDocBuilder.parse(new File(LiveStatusPath));

			// The respondent's element is removed before getLiveStatusDoc appends a fresh copy, so
			// the id stays unique.
			deleteElementFromXml(doc, respId);
			doc = getLiveStatusDoc(doc);
			LiveStatusPath = LiveStatusPath.replace(" ", "\\");
			doc.setDocumentURI(LiveStatusPath);
			objFun.writeDataToXML(doc, LiveStatusPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// delete the element from xml.
	private static boolean deleteElementFromXml(Document gdoc,
			String outerElementId) {
		// Removes the first projectName element whose id is projectName_outerElementId, along with
		// the whitespace text just before it, and reports whether it was found. It removes from
		// the document root, so it works only on elements that are direct children of the root.
		boolean nodeexist = false;

		NodeList nl = gdoc.getElementsByTagName(ClsDeclaration.projectName);
		int length = nl.getLength();

		for (int i = 0; i < length; i++) {
			Node node = nl.item(i);
			// Found node, now remove it.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				if (e.getAttribute("id").equals(
						ClsDeclaration.projectName + "_" + outerElementId)) {
					Node prevNode = node.getPreviousSibling();
					if (prevNode != null
							&& prevNode.getNodeType() == Node.TEXT_NODE
							&& prevNode.getNodeValue().trim().length() == 0) {
						gdoc.getDocumentElement().removeChild(prevNode);
					}

					gdoc.getDocumentElement().removeChild(e);
					nodeexist = true;
					break;
				}
			}
		}
		return nodeexist;
	}

	/**
	 * Copies each field named in livestatusarr from the respondent's row in ClsDeclaration.gdoc
	 * into a new element. Device_srno comes from the profile ini, or is empty when that file does
	 * not exist. If a field is missing, the exception skips the append and no entry is added.
	 */
	private Document getLiveStatusDoc(Document doc) {

		Element root = doc.getDocumentElement();
		try {
			Element outerElement = doc
					.createElement(ClsDeclaration.projectName);
			outerElement.setAttribute("id", ClsDeclaration.projectName + "_"
					+ respId);
			Element mdataRow = ClsDeclaration.gdoc
					.getElementById(ClsDeclaration.projectName + "_" + respId);

			for (int i = 0; i < ClsDeclaration.livestatusarr.length; i++) {

				if (!ClsDeclaration.livestatusarr[i].equals("Device_srno")) {
					// copy from the respondent data row
					Element p = (Element) mdataRow.getElementsByTagName(
							ClsDeclaration.livestatusarr[i]).item(0);
					Element firstChild = doc.createElement(p.getNodeName());
					firstChild.setTextContent(p.getTextContent());
					outerElement.appendChild(firstChild);
				} else {
					Element firstChild1 = doc.createElement("Device_srno");
					String srno = "";
					if (new File(clsdesc.profileIni).exists())
						srno = clsFn.ReadFromIni("SrNo", clsdesc.profileIni);
					else
						srno = "";

					firstChild1.setTextContent(srno);
					outerElement.appendChild(firstChild1);
				}
			}
			root.appendChild(outerElement);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Uploads only with an internet connection and a successful database connection, and only when
	 * livestatus is "1" or "2". isLive is set before showDataFiles runs.
	 */
	private void uploadLiveStatus() {
		if (clsFn.hasInternetConnection(RespondentDetails.this)) {
			ClsSQLConnection cls = new ClsSQLConnection();
			boolean bln = cls.connection(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd);

			if (bln) {
				if ((ClsDeclaration.livestatus.equals("1"))
						| (ClsDeclaration.livestatus.equals("2"))) {
					ClsLiveStatus objLiveStatus = new ClsLiveStatus();
					ClsDeclaration.isLive = "1";
					objLiveStatus.showDataFiles();
				}
			}
		}
	}

	/**
	 * Returns at once when edit mode restored a language. Otherwise it looks at the last child of
	 * each row, and the first checked Language radio is made visible before the scan stops.
	 */
	private void CheckLanguageCenterWise() {
		View child;
		String viewTag;
		if (valueLangName.equals("") == false)
			return;

		for (int row = 0; row < parentLayout.getChildCount(); row++) {
			// Each row's control sits last in its LinearLayout, after any caption image.
			LinearLayout llParent = (LinearLayout) parentLayout.getChildAt(row);
			child = llParent.getChildAt(llParent.getChildCount() - 1);

			if (child instanceof RadioButton) {
				viewTag = child.getTag().toString();
				viewTag = viewTag.substring(0, viewTag.indexOf("_"));
				if (viewTag.equals(fieldLangName)) {
					RadioButton rb = (RadioButton) child;
					if (rb.isChecked())
					{
						rb.setVisibility(View.VISIBLE);
						break;
					} else {
						if (rb.getText().equals("English")) {
							if (rb.isChecked()) {
								rb.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Strips every "#a" marker and colours the text between each pair. For "Enter #aname#a here":
	 * the first marker is at 6, the rest after it is "name#a here" with the next marker at 4, so 6
	 * to 10 of "Enter name here", the word "name", is coloured. Text containing "##a" gets no
	 * colouring.
	 */
	private void HighlightText(final TextView view) {
		String htext = view.getText().toString();

		String stext = htext.replace("#a", "");
		Spannable spanText = new SpannableString(stext);

		if (htext.contains("#a") & !htext.contains("##a")) {

			int difindex = 0; // difference of index value from starting.
			while (htext != "") {
				int indexfirst = htext.indexOf("#a");
				if (indexfirst < 0) {
					break;
				}
				indexfirst = difindex + indexfirst;
				htext = htext.substring(htext.indexOf("#a") + 2);
				int indexlast = htext.indexOf("#a");

				if (indexfirst == -1 || indexlast == -1) {
					break;
				}

				spanText.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.comp)), indexfirst, indexfirst
						+ indexlast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// setting
																			// proper
																			// string
																			// color
				difindex = indexfirst + indexlast;

				htext = htext.substring(indexlast + 2);
			}
		}
		view.setText(spanText);
	}

}
