package melrorio.shapes;

/** Kind of shape drawn with PolygonDrawer: POLYGON is closed, POLYLINE open. */
public enum ShapeType {
	/**
	 * Closed or open decides whether the last vertex joins back to the first.
	 */
	POLYGON, POLYLINE
}
