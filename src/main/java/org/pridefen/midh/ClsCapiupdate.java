package org.pridefen.midh;

/**
 * Language chosen for the interview in progress.
 */
public class ClsCapiupdate {
    public static String mTempLangCodeSel = "";
    public static String mTempLangSel = "";
}
