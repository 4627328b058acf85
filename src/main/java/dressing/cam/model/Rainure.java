package dressing.cam.model;

// a groove milled in a panel
public class Rainure extends Usinage {
}
