/*
 * Holds one tag-length-value entry as strings, plus optional nested child entries.
 */
package com.lk.kbl.pay.swing_card.audio;

import java.util.List;

public class TLV {
    public String tag;
    public String length;
    public String value;
    public boolean isNested = false;
    public List<TLV> tlvList;

}
