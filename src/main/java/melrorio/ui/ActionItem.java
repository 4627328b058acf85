/*
 * Holds one immutable menu entry: label, shortcut text, icon, enabled flag and the Runnable that
 * execute() runs. A null shortcut is stored as an empty string, so it can be displayed without a
 * null check.
 */
package melrorio.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** One entry of a right-click menu (ObjectMenuList). */
public class ActionItem {

	private final String title;
	private final String shortcut;
	private final Drawable icon;
	private final boolean enabled;
	private final Runnable action;

	public ActionItem(String title, String shortcut, Drawable icon, boolean enabled, Runnable action) {
		this.title = title;
		this.shortcut = shortcut == null ? "" : shortcut;
		this.icon = icon;
		this.enabled = enabled;
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public String getShortcut() {
		return shortcut;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void execute() {
		action.run();
	}
}
