package texttemp.ps.texttemplates.v1.db;

/**
 * A template as the first version stored it: a title and its contents.
 */
public class Template {
    private String title;
    private String contents;

    public Template() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
