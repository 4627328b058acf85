/*
 * Shared label provider that shows GestionElement and Chant objects in JFace viewers by their
 * names, and returns an empty string for null or any other type.
 */
package dressing.ui.util;

import org.eclipse.jface.viewers.LabelProvider;

import param.Chant;
import param.GestionElement;

public class GestionLabelProvider extends LabelProvider {
	
	private static GestionLabelProvider instance;
	
	
	public static GestionLabelProvider getInstance() {
		// Locking on the class means concurrent first calls still create only one instance.
		synchronized (GestionLabelProvider.class) {
			if (instance==null) 
				instance= new GestionLabelProvider();
			return instance;
		}
	}

	public String getText(Object element) {
		
		if (element != null && element instanceof GestionElement){
			GestionElement value = (GestionElement) element;
				
			return value.getName();
		}
		else if (element != null && element instanceof Chant){
			Chant chant = (Chant) element;
				
			return chant.getName();
		}
		else
			return "";
	};
}
