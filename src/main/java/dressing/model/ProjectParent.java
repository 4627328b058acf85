package dressing.model;

// the root container of the design model (ModelProvider.RootInstance())
public class ProjectParent {
}
