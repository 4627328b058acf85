/*
 * One value of a TypeDef, found by its key.
 */
package param;

public interface TypeDefElement {
	String getKey();
}
