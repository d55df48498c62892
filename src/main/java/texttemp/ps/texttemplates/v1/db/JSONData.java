package texttemp.ps.texttemplates.v1.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The first version's JSON document: the list of its templates, empty when the document has none.
 */
public class JSONData {
    private List<Template> template = new ArrayList<>();

    public List<Template> getTemplate() {
        return template;
    }

    public void setTemplate(List<Template> template) {
        this.template = template;
    }
}
