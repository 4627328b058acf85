/*
 * Builds one shared scrollable popup menu whose rows are buttons made from ActionItem objects,
 * each with an optional icon, a title and a right-aligned shortcut. getInstance creates the menu
 * on first use with the shared skin and the "default" button style. For a non-null list it then
 * calls setActions to rebuild the rows. setActions sizes the menu from the measured text of every
 * row and guesses from an estimated row height whether a scrollbar will appear. It then adds one
 * button per action and caps the visible height at MAX_HEIGHT. Clicking an enabled row runs its
 * action and removes the menu from its parent.
 */
package melrorio.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import melrorio.assets.AssetsTextures;

import java.util.List;

public class ObjectMenuList extends ScrollPane {
    /**
     * Static and set by the constructor; the width and scroll estimates read it, so they rely on
     * the instance having been built first.
     */
    private static Skin skin;
    private String styleName;
    // Liste des actions
    public static final String COPY = "Copier";
    public static final String PASTE = "Coller";
    public static final String CREATE_HABILLAGE = "Ajouter Habillage";
    public static final String DELETE = "Supprimer";
    public static final String FINITION = "Finition Portes";
    public static final String EDIT = "Editer";
    public static final String MODIFY = "Modifier";
    public static final String FIT_SPACE = "Largeur Auto";
    public static final String AJUSTER_POSITION = "Ajuster Position";
    public static final String AJUSTER_ROTATION = "Ajuster Rotation";
    public static final String HIDE = "Cacher";
    public static final String FREEZE_OBJECT = "Verrouiller le deplacement";
    public static final String UNFREEZE_OBJECT = "Deverrouiller le deplacement";
    public static final String ISOLATE_OBJECT = "Isoler";

    /**
     * Title lists for ready-made menus, using the same strings as the action constants above.
     */
    public static final String[] WALL2D_MENU = {EDIT, DELETE};
    public static final String[] SCENE_OBJECT_MENU = {FINITION, COPY, DELETE};

    // Configuration
    private static final float MIN_WIDTH = 220f;
    private static final float MAX_HEIGHT = 320f; // Limite avant scroll
    private static final float SHORTCUT_PADDING = 40f;
    private static final float ICON_WIDTH = 24f;
    private static final float ICON_PADDING = 2f;

    // Padding interne ajusté
    private static final float INTERNAL_PADDING = 20f;
    /**
     * Width taken from each button when a scrollbar is expected, so rows leave room for the bar
     * while the menu keeps its outer width.
     */
    private static final float SCROLL_WIDTH = 12f;

    private final Table contentTable;

    /**
     * Single shared menu, created only inside getInstance.
     */
    private static ObjectMenuList instance;

    private ObjectMenuList(Skin skin, String styleName) {
        // The pane starts without an actor; the content table is attached once it is built.
        super(null, skin); // On passe null pour le contenu initial
        ObjectMenuList.skin = skin;
        this.styleName = styleName;

        // Création de la table de contenu
        contentTable = new Table();
        // A white skin drawable tinted white gives the rows an opaque background.
        contentTable.setBackground(skin.newDrawable("white", Color.WHITE));
        contentTable.pad(0f); // Aucun padding global
        contentTable.defaults().fillX().pad(0f);
        contentTable.top().left(); // Alignement en haut à gauche
        contentTable.pack(); // Calcule la taille
        setActor(contentTable);

        // Paramètres du ScrollPane
        setFadeScrollBars(false);
        // Horizontal scrolling is off because the width is computed to fit the widest row.
        setScrollingDisabled(true, false); // Désactive le scroll horizontal
        setScrollbarsOnTop(true);
        setOverscroll(false, false);
    }

    public void setActions(List<ActionItem> actions) {
        // Drops the previous rows so repeated calls on the shared instance do not stack entries.
        contentTable.clearChildren();

        float buttonWidth = calculateButtonWidth(actions);
        boolean needsScroll = isScrollable(actions);
        // Example: a computed width of 220 with scrolling expected gives 208-wide buttons inside a
        // 220-wide pane.
        float actualButtonWidth = needsScroll ? buttonWidth - SCROLL_WIDTH : buttonWidth;

        for (ActionItem action : actions) {
            Button button = createActionButton(action);
            contentTable.add(button).width(actualButtonWidth).padBottom(ICON_PADDING).row();
        }

        contentTable.pack(); // Force le recalcul de la taille
        setActor(contentTable); // Réinitialise l'acteur

        // A 450-high table gives a 320-high menu that scrolls, while a 150-high table keeps its
        // 150.
        float height = Math.min(contentTable.getHeight(), MAX_HEIGHT);
        setSize(buttonWidth, height);
    }

    private boolean isScrollable(List<ActionItem> actions) {
        if (actions == null || actions.isEmpty()) return false;

        BitmapFont font = skin.get(Label.LabelStyle.class).font;
        // Rough row height of one font line plus 10: with a line height of 20 each row counts 30,
        // so 11 actions (330) exceed 320 and trigger scrolling while 10 (300) do not.
        float estimatedButtonHeight = font.getLineHeight() + 10; // +10 pour le padding
        float estimatedContentHeight = estimatedButtonHeight * actions.size();

        return estimatedContentHeight > MAX_HEIGHT;
    }

    private float maxTitleWidth(List<ActionItem> actions) {
        if (actions == null || actions.isEmpty()) return 0f;

        GlyphLayout layout = new GlyphLayout();
        BitmapFont font = skin.get(Label.LabelStyle.class).font;

        float maxTitleWidth = 0f;
        for (ActionItem action : actions) {
            layout.setText(font, action.getTitle());
            float titleWidth = layout.width;
            layout.setText(font, action.getShortcut());
            float shortcutWidth = layout.width;
            // The title and shortcut widths of a row are summed, and the widest sum over all
            // actions is kept.
            float totalRowWidth = titleWidth + shortcutWidth;
            maxTitleWidth = Math.max(maxTitleWidth, totalRowWidth);
        }
        return maxTitleWidth;
    }

    private float calculateButtonWidth(List<ActionItem> actions) {
        float maxTitleWidth = maxTitleWidth( actions);
        // Example: a widest row text of 100 gives 24 + 2 + 100 + 40 + 20 = 186, raised to
        // MIN_WIDTH 220; a text of 250 gives 336.
        float calculatedWidth = ICON_WIDTH + ICON_PADDING + maxTitleWidth + SHORTCUT_PADDING + INTERNAL_PADDING;
        return Math.max(MIN_WIDTH, calculatedWidth);
    }

    private Button createActionButton(ActionItem action) {
        Image iconImage = null;
        if (action.getIcon() != null) {
            iconImage = new Image(action.getIcon());
            iconImage.setScaling(Scaling.fit);
            iconImage.setSize(ICON_WIDTH, ICON_WIDTH);
        }

        Label titleLabel = new Label(action.getTitle(), skin);
        titleLabel.setAlignment(Align.left);
        // Titles longer than their cell are cut with an ellipsis instead of widening the row.
        titleLabel.setEllipsis(true);

        // Label pour le raccourci (aligné à droite)
        Label shortcutLabel = new Label(action.getShortcut(), skin);
        shortcutLabel.setAlignment(Align.right);

        // Table interne avec padding ajusté
        Table rowTable = new Table();
        rowTable.defaults().padLeft(5f).padRight(5f);

        if (iconImage != null) {
            rowTable.add(iconImage).size(ICON_WIDTH, ICON_WIDTH).padRight(ICON_PADDING);
        } else {
            // An empty cell of icon width keeps titles aligned whether or not the row has an icon.
            rowTable.add().width(ICON_WIDTH + ICON_PADDING);
        }
        rowTable.add(titleLabel).expandX().left(); // Aligné à gauche
        // The shortcut column is fixed at SHORTCUT_PADDING, the same amount reserved in
        // calculateButtonWidth.
        rowTable.add(shortcutLabel).width(SHORTCUT_PADDING).right(); // Aligné à droite

        Button button = new Button(skin, styleName);
        // Disabled actions stay visible at half opacity and get no click listener below, so
        // clicking them does nothing.
        if (!action.isEnabled()) {
            button.setDisabled(true);
            button.setColor(1f, 1f, 1f, 0.5f);
        }
        button.add(rowTable).expand().fill();

        if (action.isEnabled()) {
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    action.execute();
                    // Here remove() belongs to the menu pane, not the button, so the whole menu is
                    // detached after the action runs.
                    remove(); // Cache le menu après exécution
                }
            });
        }

        return button;
    }

    public static ObjectMenuList getInstance(List<ActionItem> actions) {
        if (instance == null) {
            instance = new ObjectMenuList(AssetsTextures.getInstance().getSkin(), "default");
        }
        // With a null list the instance is returned with its current rows unchanged.
        if (actions != null) {
            instance.setActions(actions);
        }
        return instance;
    }
}
