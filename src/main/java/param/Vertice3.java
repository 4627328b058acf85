/*
 * Colour given as red, green and blue floats, as returned by MaterialTypeInstance.getColor.
 */
package param;

public interface Vertice3 {
	float getR();

	float getG();

	float getB();
}
