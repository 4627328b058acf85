/*
 * Builds one row of editing widgets for a mechanic public parameter directly inside the given
 * parent, without a composite of its own. The constructor picks the value widget from the
 * parameter's state: a numeric text field when it has a non-empty default value, a checkbox when
 * its type definition key is BOOLEAN, and a read-only combo of type definition elements otherwise.
 * A Modifiable checkbox follows in every case. Any user change records this editor in the shared
 * dirtyParams map under its parameter; updateValues copies widget state back into a parameter, and
 * setValues pushes a parameter's state into the widgets.
 */
package dressing.ui.util;

import dressing.ui.DoubleTextFieldFactory;

import java.util.Map;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import param.MechanicPublicParam;
import param.TypeDefElement;

public class PublicParamEditorComposite {

	private Text text;
	private Button button;
	private Button buttonChangeable;
	private Control control;
	private ComboViewer comboViewer;
	private MechanicPublicParam param;
	/**
	 * Shared with the caller and keyed by parameter, so repeated edits of one parameter leave a
	 * single entry that points to this editor.
	 */
	private Map<MechanicPublicParam, PublicParamEditorComposite> dirtyParams;

	public PublicParamEditorComposite(Composite parent, int style,
			final MechanicPublicParam publicParam,
			Map<MechanicPublicParam, PublicParamEditorComposite> dirtyParams,
			boolean isshowlabel) {
		this.dirtyParams = dirtyParams;
		// Counts the columns of label plus value, but only the checkbox uses it, since it shows
		// its label as its own text. For example, a colspan of 2 with a label colspan of 1 makes
		// the checkbox span 3 columns, and it spans 1 column when no label is shown.
		int nbcol = publicParam.getUi_colspan()
				+ publicParam.getUi_labelColspan();

		if (!isshowlabel)
			nbcol = 1;

		// A non-empty default value wins even when a type definition is also set. updateValues and
		// setValues test the same conditions in the same order to find the widget built here.
		if (publicParam.getDefaultvalue() != null
				&& !publicParam.getDefaultvalue().isEmpty()) {
			// A label is created only when labels are shown and it has at least one column, so a
			// label colspan of 0 hides it.
			if (isshowlabel && publicParam.getUi_labelColspan() > 0) {
				Label lblName = new Label(parent, SWT.WRAP);
				lblName.setText(publicParam.getUserlabel());
				GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, publicParam.getUi_labelColspan(), 1);
				lblName.setLayoutData(gd);
				lblName.setBackground(parent.getBackground());
			}
			param = publicParam;

			text = DoubleTextFieldFactory
					.createDoubleTextField(parent, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
					publicParam.getUi_colspan(), 1));
			text.setText(param.getDefaultvalue());

			if (publicParam.getDescription() != null
					&& !publicParam.getDescription().isEmpty()) {
				text.setToolTipText(publicParam.getDescription());
			}

			control = text;
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Reads the param field, which is set before this listener is attached, and
					// the dirtyParams argument captured from the constructor.
					dirtyParams.put(param, PublicParamEditorComposite.this);
				}
			});

		} else if (publicParam.getTypedef() != null
				&& publicParam.getTypedefelement() != null) {
			// The key test is exact and case-sensitive. Boolean.valueOf returns true only for an
			// element key equal to "true", ignoring case, so any other key leaves the box
			// unchecked.
			if (publicParam.getTypedef().getKey().contentEquals("BOOLEAN")) {
				button = new Button(parent, SWT.CHECK);
				button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
						false, nbcol, 1));
				button.setSelection(Boolean.valueOf(publicParam
						.getTypedefelement().getKey()));
				button.setBackground(parent.getBackground());

				if (publicParam.getDescription() != null
						&& !publicParam.getDescription().isEmpty()) {
					button.setToolTipText(publicParam.getDescription());
				}

				param = publicParam;
				control = button;
				button.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						dirtyParams
								.put(param, PublicParamEditorComposite.this);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}
				});
				if (isshowlabel) {
					button.setText(publicParam.getUserlabel());
				}

			} else {
				if (isshowlabel && publicParam.getUi_labelColspan() > 0) {
					Label lblName = new Label(parent, SWT.WRAP);
					// Unlike the text branch, this branch turns a null user label into an empty
					// string.
					lblName.setText(publicParam.getUserlabel() != null ? publicParam
							.getUserlabel() : "");
					GridData gd = new GridData(SWT.LEFT, SWT.CENTER,
							false, false, publicParam.getUi_labelColspan(), 1);
					lblName.setLayoutData(gd);
					lblName.setBackground(parent.getBackground());
				}
				param = publicParam;
				comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
				Combo combo = comboViewer.getCombo();

				combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
						false, publicParam.getUi_colspan(), 1));

				comboViewer.setContentProvider(TypeDefContentProvider
						.getInstance());
				comboViewer.setLabelProvider(TypeDefElementLabelProvider
						.getInstance());

				// The type definition itself is the input, and the content provider supplies its
				// elements. The current element is then selected and scrolled into view.
				comboViewer.setInput(publicParam.getTypedef());
				comboViewer.setSelection(new StructuredSelection(publicParam
						.getTypedefelement()), true);

				combo.setBackground(SWTResourceManager
						.getColor(SWT.COLOR_WHITE));

				if (publicParam.getDescription() != null
						&& !publicParam.getDescription().isEmpty()) {
					combo.setToolTipText(publicParam.getDescription());
				}

				comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						dirtyParams.put(param, PublicParamEditorComposite.this);
					}
				});

				control = comboViewer.getControl();
			}
		}

		// This checkbox is created for every parameter, even when none of the branches above
		// matched; in that case param and control stay null.
		buttonChangeable = new Button(parent, SWT.CHECK);
		buttonChangeable.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1));
		buttonChangeable.setSelection(publicParam.isChangeable());
		buttonChangeable.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dirtyParams.put(param, PublicParamEditorComposite.this);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		buttonChangeable.setText("Modifiable");
	}

	/**
	 * @return le contrôle d'édition de la valeur
	 */
	public Control getControl() {
		return control;
	}

	public void updateValues() {
		// Writes back into the parameter this editor was built for.
		updateValues(param);
	}

	/**
	 * Met à jour le publicparam
	 * 
	 * @param publicParam
	 */
	public void updateValues(MechanicPublicParam publicParam) {

		// The branch is chosen from the given parameter, so that parameter must be in the same
		// state as the one used at construction. Otherwise the text, button or comboViewer field
		// read below is null.
		if (publicParam.getDefaultvalue() != null
				&& !publicParam.getDefaultvalue().isEmpty()) {
			// Trims the text and passes it through cleanLeadingZeros before storing it as the new
			// default value.
			publicParam.setDefaultvalue(DoubleTextFieldFactory
					.cleanLeadingZeros(text.getText().trim()));
		} else if (publicParam.getTypedef() != null
				&& publicParam.getTypedefelement() != null) {
			if (publicParam.getTypedef().getKey().contentEquals("BOOLEAN")) {
				// The checkbox state becomes the string "true" or "false", which is then looked up
				// as an element key of the same type definition.
				publicParam
						.setTypedefelement(publicParam.getTypedef().getElement(
								String.valueOf(button.getSelection())));
			} else {
				// Takes the first selected element, since the read-only combo holds one selection.
				publicParam
						.setTypedefelement((TypeDefElement) comboViewer
								.getStructuredSelection().getFirstElement());
			}
		}
		publicParam.setChangeable(buttonChangeable.getSelection());

	}

	/**
	 * Set les valeurs
	 * 
	 * @param publicParam
	 * @param notifyChange
	 */
	public void setValues(MechanicPublicParam publicParam, boolean notifyChange) {
		if (publicParam.getDefaultvalue() != null
				&& !publicParam.getDefaultvalue().isEmpty()) {
			text.setText(publicParam.getDefaultvalue());
		} else if (publicParam.getTypedef() != null
				&& publicParam.getTypedefelement() != null) {
			if (publicParam.getTypedef().getKey().contentEquals("BOOLEAN")) {
				button.setSelection(Boolean.valueOf(publicParam
						.getTypedefelement().getKey()));
			} else {
				comboViewer.setSelection(new StructuredSelection(publicParam
						.getTypedefelement()), true);
			}
		}

		// The map entry uses the param field set at construction, not the argument, so the editor
		// is always recorded under its own parameter.
		if (notifyChange)
			dirtyParams.put(param, this);

		buttonChangeable.setSelection(publicParam.isChangeable());
		// Every call tints the value control green, whether or not a value changed. control must
		// be non-null, which requires one of the value branches to have matched at construction.
		control.setBackground(new Color(0, 255, 20));
	}

}
