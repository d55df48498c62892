package texttemp.ps.texttemplates.v1.db;

import java.util.List;

/**
 * The first version's JSON document: the list of its templates.
 */
public class JSONData {
    private List<Template> template;

    public List<Template> getTemplate() {
        return template;
    }

    public void setTemplate(List<Template> template) {
        this.template = template;
    }
}
