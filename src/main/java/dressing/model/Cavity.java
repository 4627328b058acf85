package dressing.model;

import dressing.cam.model.Usinage;

// a rectangular notch cut out of a panel (e.g. at a corner for the plinth)
public class Cavity extends Usinage {
}
