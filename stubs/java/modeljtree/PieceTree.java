// Stand-in for the panel-cutting optimiser's model (modeljtree): a piece to cut, with sizes (mm, as text), edge bands
// per side (id 0 = present, -2 = none) and machining operations.
package modeljtree;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import Guillotine.OperationTree;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class PieceTree {
	private String name, montage, appartementPiece, materiauname, article_name, hauteur, largeur;
	private int quantite;
	private String chaunt_gauche, chaunt_droit, chaunt_haut, chaunt_bas;
	private int id_chaunt_gauche, id_chaunt_droit, id_chaunt_haut, id_chaunt_bas;
	private final List<OperationTree> operationslist = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public void setMontage(String montage) {
		this.montage = montage;
	}

	public void setAppartementPiece(String appartementPiece) {
		this.appartementPiece = appartementPiece;
	}

	public void setQuantite(int quantite) {
		this.quantite = quantite;
	}

	public void setMateriauname(String materiauname) {
		this.materiauname = materiauname;
	}

	public void setArticle_name(String article_name) {
		this.article_name = article_name;
	}

	public void setHauteur(String hauteur) {
		this.hauteur = hauteur;
	}

	public void setLargeur(String largeur) {
		this.largeur = largeur;
	}

	public void setChaunt_gauche(String chaunt) {
		chaunt_gauche = chaunt;
	}

	public void setChaunt_droit(String chaunt) {
		chaunt_droit = chaunt;
	}

	public void setChaunt_haut(String chaunt) {
		chaunt_haut = chaunt;
	}

	public void setChaunt_bas(String chaunt) {
		chaunt_bas = chaunt;
	}

	public void setId_chaunt_gauche(int id) {
		id_chaunt_gauche = id;
	}

	public void setId_chaunt_droit(int id) {
		id_chaunt_droit = id;
	}

	public void setId_chaunt_haut(int id) {
		id_chaunt_haut = id;
	}

	public void setId_chaunt_bas(int id) {
		id_chaunt_bas = id;
	}

	public List<OperationTree> getOperationslist() {
		return operationslist;
	}
}
