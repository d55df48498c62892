package texttemp.ps.texttemplates.modelv3;

/**
 * Where one placeholder occurrence sits in a text: start is the index of the opening delimiter and
 * end the index just past the closing one.
 */
public class PlaceholderInfo {
    private int start;
    private int end;

    public PlaceholderInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
