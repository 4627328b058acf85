// Stand-in for the panel-cutting optimiser's model (modeljtree): an article (cabinet) of the cutting list and its pieces.
package modeljtree;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class ArticleTree {
	private String DES_ART, REF_ART;
	private int QT_ART;
	private final List<PieceTree> v_piece = new ArrayList<>();

	public String getDES_ART() {
		return DES_ART;
	}

	public void setDES_ART(String des) {
		DES_ART = des;
	}

	public void setREF_ART(String ref) {
		REF_ART = ref;
	}

	public void setQT_ART(int qt) {
		QT_ART = qt;
	}

	public List<PieceTree> getV_piece() {
		return v_piece;
	}
}
