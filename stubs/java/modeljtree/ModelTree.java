// Stand-in for the panel-cutting optimiser's model (modeljtree): the cutting list of a project, plain data written as
// JSON (fields).
package modeljtree;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class ModelTree {
	private int id;
	private String ref, client, project;
	private final List<ArticleTree> v_art = new ArrayList<>();

	public ModelTree(int id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public List<ArticleTree> getV_art() {
		return v_art;
	}
}
