/*
 * Names a material type; implementations only have to expose that name.
 */
package param;

public interface MaterialType {
	String getName();
}
