package param;

// root of the design library: design classes and type definitions
public interface ModelRoot {
	ClassesGroup getClasses();

	TypeDefGroup getCategorie();
}
