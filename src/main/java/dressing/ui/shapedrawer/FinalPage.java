package dressing.ui.shapedrawer;

// a page that ends a shape wizard: onHide() commits its object when the wizard finishes on it
public interface FinalPage {
	void onHide();
}
