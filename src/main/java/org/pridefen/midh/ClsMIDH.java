/*
 * Loads a district list from an XML stream, keeps only the entries whose StateCode equals the
 * current centre code, and turns them into parallel text and code lists that a spinner can show.
 * readDistrict parses every Priority element into a map from child-element name to text, then
 * calls getDistrictStateWise. That method replaces the static mDistrictDs with the filtered list
 * and stores the spinner lists in ClsDeclaration's shared maps under "District Name".
 * FillDistrictList reads those lists back by a key taken from a spinner's tag, so it finds
 * district entries only after getDistrictStateWise has run.
 */
package org.pridefen.midh;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClsMIDH {
    /**
     * Set by getDistrictStateWise: true when at least one district matched the centre code, false
     * when none did. A parse failure in readDistrict leaves it unchanged.
     */
    public static boolean isDistrictListAvailable =false;
    public static String DistrictListPath="";
    /**
     * Holds every parsed Priority entry only until getDistrictStateWise replaces it with the
     * entries for the centre. Each entry maps child element names to their text and carries a
     * "District" key set to "0".
     */
    public static ArrayList<HashMap<String, String>> mDistrictDs;

    public final static int pgphoto1 = 431;
    public final static int pgPC_C_3 = 144;
    public final static int pgPC_C_6 = 147;
    public final static int pgPC_C_8 = 149;
    public final static int pgPC_C_15 = 160;
    public final static int pgPC_C_16 = 161;

    public final static int pgNU_C_10=181;
    public final static int pgNU_C_11=182;

    public final static int pgAE_C_4=37;

    public final static int pgAE_C_18=59;
    public final static int pgAE_C_19=60;


    public final static int pgWR_C_9 = 200;
    public final static int pgWR_C_10 = 201;



    public final static int pgB_5 = 10;
    public final static int pgB_6 = 11;
    public final static int pgB_7 = 12;
    public final static int pgB_8 = 13;
    public final static int pgB_9 = 14;
    public final static int pgB_10_2=16;
    public final static int pgB_16=24;
    public final static int pgB_18=26;
    public final static int pgA_5_2 = 3;



    public final static int pgD_4 = 310;
    public final static int pgD_5 = 311;

    public final static int pgMI_C_10 = 247;
    public final static int pgHF_C_11 = 267;
    public final static int pgHF_C_12 = 268;
    public final static int pgMI_C_4 =  239;
    public final static int pgMI_C_5 =  240;
    public final static int pgMI_C_9 =  246;

    public final static int pgRR_C_11 =  102;

    public final static int pgRR_C_18 =  111;
    public final static int pgRR_C_19 =  112;

    public final static int pgIP_C_3 = 122;
    public final static int pgIP_C_12 = 133;
    public final static int pgIP_C_13 = 134;

    public final static int pgPC_E_3_1a=358;
    public final static int pgPC_E_3_1 = 360;

    public final static int pgPH_C_4 = 213;
    public final static int pgPH_C_14 = 227;
    public final static int pgPH_C_15 = 228;

    public final static int pgNU_E_3_1a=374;
    public final static int pgNU_E_3_1 = 376;

    public final static int pgWR_E_3_1a=384;
    public final static int pgWR_E_3_1 = 386;

    public final static int pgPH_E_3_1a=395;
    public final static int pgPH_E_3_1 = 397;

    public final static int pgMI_E_3_1a=404;
    public final static int pgMI_E_3_1 = 406;

    public final static int pgHF_E_3_1a=414;
    public final static int pgHF_E_3_1 = 416;

    public final static int pgAE_E_3_1a=316;
    public final static int pgAE_E_3_1 = 318;

    public final static int pgRR_E_3_1a= 335;
    public final static int pgRR_E_3_1 = 337;

    public final static int pgIP_E_3_1a=347;
    public final static int pgIP_E_3_1 = 349;

    public final static int pgBK_E_3_1a=326;
    public final static int pgBK_E_3_1 = 328;

    public final static int pgBK_C_12 = 82;

    public final static int pgBK_C_13 = 83;


    public final static int pgOC_C_4 = 279;
    public final static int pgOC_C_9 = 285;
    public final static int pgOC_C_25 = 304;
    public final static int pgOC_C_26 = 305;

    public final static int pgOC_E_3_1a=425;
    public final static int pgOC_E_3_1 = 427;

    public static HashMap<String, EditText>hs_EditText;

    /**
     * Parses the whole stream with the standard DOM parser and only logs any exception, including
     * one thrown by the filtering step. mDistrictDs is reset to an empty list before parsing, so a
     * failed parse leaves it empty. It also skips getDistrictStateWise, so the spinner lists and
     * isDistrictListAvailable keep their old values.
     */
    public void readDistrict(InputStream instram) {
        try {

            mDistrictDs = new ArrayList<HashMap<String, String>>();
            DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFac.newDocumentBuilder();
            Document doc = db.parse(instram);
            NodeList mnodes = doc.getElementsByTagName("Priority");
            for (int i = 0; i < mnodes.getLength(); i++) {

                HashMap<String, String> _xmlMap = new HashMap<String, String>();
                // element children sit at odd indices, between whitespace text nodes
                for (int index = 1; index < mnodes.item(i).getChildNodes().getLength(); index = index + 2) {
                    Node fchild = mnodes.item(i).getChildNodes().item(index);
                    String fchildName = fchild.getNodeName();
                    String fchildValue = "";
                    // A child element with no content keeps the empty string, because item(0)
                    // would otherwise return null. Only the first child node's text is taken.
                    if (fchild.getChildNodes().getLength() > 0) {
                        fchildValue = fchild.getChildNodes().item(0).getTextContent();
                    }
                    _xmlMap.put(fchildName, fchildValue);
                }
                // Written after the children, so it overwrites any child element that is also
                // named District.
                _xmlMap.put("District", "0");
                mDistrictDs.add(i, _xmlMap);
            }
            // The centre code is read from ClsDeclaration.gcentreCode at this point, so it must
            // already be set.
            getDistrictStateWise(ClsDeclaration.gcentreCode);
        } catch (Exception e) {
            Log.d("District File", "Error in reading district file");
        }
    }

    /**
     * Filters whatever mDistrictDs currently holds, so a second call works on the already-filtered
     * list. Each district code comes from the entry's index in that input list, not from its
     * position in the result. Matches at indices 4 and 9 get "005" and "010", and a second call on
     * those two would renumber them "001" and "002".
     */
    public void getDistrictStateWise(String centrecode) {
        String strdistrictCode = "";
        ArrayList<HashMap<String, String>> mDistrict = ClsMIDH.mDistrictDs;
        int intposition = 0;
        // The new list shares the same map objects as the old one, so the DistrictCode written
        // below is visible through both.
        ClsMIDH.mDistrictDs = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mDistrict.size(); i++) {
            if (mDistrict.get(i).get("StateCode").equals(centrecode)) {
                strdistrictCode = String.format("%03d", (i + 1));
                mDistrict.get(i).put("DistrictCode", strdistrictCode);
                mDistrict.get(i).put("DistrictName", mDistrict.get(i).get("DistrictName"));
                ClsMIDH.mDistrictDs.add(intposition, mDistrict.get(i));
                intposition++;
            }
        }
        // Both shared maps are created together, and only when the text map is null. The code map
        // is expected to exist whenever the text map does.
        if (ClsDeclaration.hsSpinnerItemText == null) {
            ClsDeclaration.hsSpinnerItemText = new HashMap<String, ArrayList<String>>();
            ClsDeclaration.hsSpinnerItemCode = new HashMap<String, ArrayList<String>>();
        }
        ArrayList<String> alSmText = new ArrayList<String>();
        ArrayList<String> alSmCode = new ArrayList<String>();
        // Index 0 is the placeholder "Not Selected" with code "000", districts fill indices 1 to
        // n, and "Other District Specify" with code "098" goes last. With three matches each list
        // holds five items, and the last one sits at index 4.
        alSmText.add(0, "Not Selected");
        alSmCode.add(0, "000");
        for (int i = 0; i < ClsMIDH.mDistrictDs.size(); i++) {
            String code = ClsMIDH.mDistrictDs.get(i).get("DistrictCode");
            String name = ClsMIDH.mDistrictDs.get(i).get("DistrictName");
            alSmText.add((i + 1), name);
            alSmCode.add((i + 1), code);
        }
        alSmText.add((ClsMIDH.mDistrictDs.size() + 1), "Other District Specify");
        alSmCode.add((ClsMIDH.mDistrictDs.size() + 1), "098");
        if(ClsMIDH.mDistrictDs.size()==0){
            ClsMIDH.isDistrictListAvailable=false;
        }else {
            ClsMIDH.isDistrictListAvailable=true;
        }
        // FillDistrictList finds these lists when a spinner's tag begins with "District Name:".
        ClsDeclaration.hsSpinnerItemText.put("District Name", alSmText);
        ClsDeclaration.hsSpinnerItemCode.put("District Name", alSmCode);
    }

    /**
     * Takes the part of the spinner's tag before the first colon as the key, so the tag must
     * contain a colon and the key must exist in both shared maps. A non-empty strSelectedCode
     * selects the first position whose code equals it; for example, "098" selects "Other District
     * Specify". A code not in the list leaves the spinner's default selection.
     */
    public void FillDistrictList(final Context mcontext, Spinner spinner, String strSelectedCode) {
        ArrayList<String> alSmText = new ArrayList<String>();
        ArrayList<String> alSmCode = new ArrayList<String>();
        String tag = spinner.getTag().toString();
        String columnName = tag.substring(0, tag.indexOf(":"));
        alSmText = ClsDeclaration.hsSpinnerItemText.get(columnName);
        alSmCode = ClsDeclaration.hsSpinnerItemCode.get(columnName);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_list_item_1, alSmText);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice); // for single choice
        spinner.setAdapter(adapter);
        if (!strSelectedCode.equals("")) {
            for (int i = 0; i < alSmCode.size(); i++) {
                if (strSelectedCode.equals(alSmCode.get(i))) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
