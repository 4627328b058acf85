package dressing.ui;

// undo/redo history of one screen: each screen controller holds one
public class ChangeCommandController {
}
