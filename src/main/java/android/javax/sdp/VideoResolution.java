/*
 * Maps video resolution labels to codes, QCIF as 1 through "1080P/I" as 6, with NONE (empty label,
 * code 0) for unset. Label and code lookups scan every constant and throw IllegalArgumentException
 * on no match.
 */
package android.javax.sdp;

public enum VideoResolution {
    QCIF("QCIF",1),CIF("CIF",2),FOURCIF("4CIF",3),D1("D1",4),HD720("720P",5),HD1080("1080P/I",6),NONE("",0);
    private String desc;
    private int index;
    VideoResolution(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * Matching ignores case but needs the whole label, so "720p" gives HD720 while "1080P" throws.
     */
    public static VideoResolution fromDesc(String desc) {
        VideoResolution[] videoResolutions = VideoResolution.values();
        for(VideoResolution videoResolution:videoResolutions) {
            if(videoResolution.getDesc().equalsIgnoreCase(desc)) {
                return videoResolution;
            }
        }
        throw new IllegalArgumentException("Unknown video resolution: " + desc);
    }

    public static VideoResolution fromIndex(int index) {
        VideoResolution[] videoResolutions = VideoResolution.values();
        for(VideoResolution videoResolution:videoResolutions) {
            if(videoResolution.getIndex()==index) {
                return videoResolution;
            }
        }
        throw new IllegalArgumentException("Unknown video resolution index: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }
}
