/*
 * Maps video bit rate modes between their labels and codes: CBR is 1, VBR is 2, and NONE with an
 * empty label and code 0 marks no mode. Both lookups scan every constant and throw
 * IllegalArgumentException when nothing matches.
 */
package android.javax.sdp;

public enum VideoBitRateMode {
    CBR("CBR",1),VBR("VBR",2),NONE("",0);
    private String desc;
    private int index;
    VideoBitRateMode(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * Matching is case-insensitive, so "vbr" gives VBR and an empty string gives NONE.
     */
    public static VideoBitRateMode fromDesc(String desc) {
        VideoBitRateMode[] videoBitRateModes = VideoBitRateMode.values();
        for(VideoBitRateMode videoBitRateMode:videoBitRateModes) {
            if(videoBitRateMode.getDesc().equalsIgnoreCase(desc)) {
                return videoBitRateMode;
            }
        }
        throw new IllegalArgumentException("Unknown video bit rate mode: " + desc);
    }

    public static VideoBitRateMode fromIndex(int index) {
        VideoBitRateMode[] videoBitRateModes = VideoBitRateMode.values();
        for(VideoBitRateMode videoBitRateMode:videoBitRateModes) {
            if(videoBitRateMode.getIndex()==index) {
                return videoBitRateMode;
            }
        }
        throw new IllegalArgumentException("Unknown video bit rate mode: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }
}
