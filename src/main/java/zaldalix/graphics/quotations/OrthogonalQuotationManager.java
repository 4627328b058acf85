/*
 * Lays out dimension annotations (quotations) for an orthographic view and exports them as SVG
 * over a rendered image. generateQuotations gathers quotations from the source objects, projects
 * them into screen space using the camera and buffer size, and drops very short ones. It then
 * splits the rest into top, bottom, left and right groups around the centre of their bounding box.
 * rearrange snaps each group onto a box edge, removes duplicates and stacks overlapping ones on
 * outward levels. sources, camera and buffer must be set before generating; exportSVG also needs
 * imageURL and draws the quots list produced by generateQuotations.
 */
package zaldalix.graphics.quotations;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.MathUtilities;

import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Object3DQuotation;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.frs.svg.Line;
import org.frs.svg.LineSegment;

public class OrthogonalQuotationManager {

	public List<Object3D> sources;
	public Camera camera;
	public List<Object3DQuotation> quots = new ArrayList<>();
	public ShapeRenderer shapeRenderer;
	/**
	 * Bounding corners of the kept endpoints: index 0 is used as the bottom/left corner and index
	 * 1 as the top/right corner.
	 */
	public Vector3[] boundaries;
	private FrameBuffer buffer;
	private List<Vector3> points = new ArrayList<>();
	private String imageURL;
	
	/**
	 * Stacked levels are spaced interline*2 apart, which is 20 screen units by default.
	 */
	private int interline = 10;
	
	public void generateQuotations() {		
		points.clear();
		quots.clear();
		
		for(Object3D source : sources) {
			// Modeled objects contribute only when they are constraints; objects of every other
			// type always contribute.
			if(source.getWorldObject().getType() == WorldObject.ObjectType.MODELED && !source.getWorldObject().isConstraint()) {
				continue;
			}

			quots.addAll(source.getQuotations());
		}

		ArrayList<Object3DQuotation> toRemove = new ArrayList<>();

		for(Object3DQuotation quot : quots) {
			// Converts the quotation in place to pixel coordinates of the buffer, so the buffer
			// must be set.
			quot.transformToCameraSpace(camera, buffer.getWidth(), buffer.getHeight());
			
			// Quotations shorter than 10 units are dropped and also left out of the bounding box.
			if(quot.getLength() < 10) {
				toRemove.add(quot);
			}
			else {
				points.add(quot.getO0());
				points.add(quot.getO1());
			}
		}

		quots.removeAll(toRemove);
		boundaries = MathUtilities.getBoundaries(points);

		ArrayList<Object3DQuotation> hQuots = new ArrayList<>();
		ArrayList<Object3DQuotation> vQuots = new ArrayList<>();
		
		for(Object3DQuotation quot : quots) {
			Vector3 dir = quot.getDirection(false);
			// Classified by dominant axis; a tie such as a 45° direction goes to the vertical
			// group.
			if(Math.abs(dir.x) > Math.abs(dir.y)) {
				hQuots.add(quot);
			} 
			else {
				vQuots.add(quot);
			}
		}
		
		ArrayList<Object3DQuotation> leftQuots = new ArrayList<>();
		ArrayList<Object3DQuotation> rightQuots = new ArrayList<>();
		// For corners (0,0) and (200,100) the centre is (100,50), so a vertical quotation centred
		// at x=40 goes to the left group.
		Vector3 center = boundaries[0].cpy().add(boundaries[1]).scl(0.5f);
		
		for(Object3DQuotation quot : vQuots) {
			if(quot.getCenter().x < center.x) {
				leftQuots.add(quot);
			}
			else {
				rightQuots.add(quot);
			}
		}
		
		ArrayList<Object3DQuotation> topQuots = new ArrayList<>();
		ArrayList<Object3DQuotation> bottomQuots = new ArrayList<>();
		
		for(Object3DQuotation quot : hQuots) {
			if(quot.getCenter().y < center.y) {
				bottomQuots.add(quot);
			}
			else {
				topQuots.add(quot);
			}
		}
		
		// Each side's reference line runs through its box corner along X or Y. The direction
		// vector pushes stacked levels outward, away from the box.
		Line topLine = new Line(boundaries[1].cpy(), Vector3.X);
		rearrange(topQuots, topLine, new Vector3(0,1,0));
		
		Line bottomLine = new Line(boundaries[0].cpy(), Vector3.X);
		rearrange(bottomQuots, bottomLine, new Vector3(0,-1,0));
		
		Line leftLine = new Line(boundaries[0].cpy(), Vector3.Y);
		rearrange(leftQuots, leftLine, new Vector3(-1,0,0));
		
		Line rightLine = new Line(boundaries[1].cpy(), Vector3.Y);
		rearrange(rightQuots, rightLine, new Vector3(1,0,0));
		
		// Rebuilt from the four groups, which rearrange has replaced with projected copies.
		quots.clear();
		
		
		// Side labels are rotated to read along the line and shifted 5 units outward; top and
		// bottom labels are both shifted by -5 in y.
		float textSpacing = 5;
		leftQuots.forEach(quot -> {
			quot.setTextRotation(-90);
			quot.setTextTranslation(new Vector3(-textSpacing,0,0)); 
		});
		
		rightQuots.forEach(quot -> {
			quot.setTextRotation(90);
			quot.setTextTranslation(new Vector3(textSpacing,0,0)); 
		});
		
		topQuots.forEach(quot -> { 
			quot.setTextTranslation(new Vector3(0,-textSpacing,0));
		});
		
		bottomQuots.forEach(quot -> {	
			quot.setTextTranslation(new Vector3(0,-textSpacing,0));
		});
		
		quots.addAll(topQuots);
		quots.addAll(bottomQuots);
		quots.addAll(leftQuots);
		quots.addAll(rightQuots);
	}
	
	/**
	 * Replaces regionGrp's contents with new quotations whose endpoints are projected onto
	 * referenceLine, keeping each one's source and value. It works in three phases: removing
	 * duplicates, assigning levels, and offsetting those levels.
	 */
	void rearrange(ArrayList<Object3DQuotation> regionGrp, Line referenceLine, Vector3 sortingDirection) {
		ArrayList<Object3DQuotation> quots = new ArrayList<>();
		
		for(Object3DQuotation quot : regionGrp) {
			Vector3 p0 = referenceLine.prj(quot.getO0());
			Vector3 p1 = referenceLine.prj(quot.getO1());
			quots.add(new Object3DQuotation(p0, p1, quot.getSource(), quot.getValue()));
		}

		if(quots.size() > 0) {
			// filter
			boolean noMoreEquals = false;
			
			// Two quotations count as equal when their values differ by under 0.1, their centres
			// lie within 1 unit and their lengths differ by under 1. The earlier one of such a
			// pair is removed and the scan restarts until no pair remains.
			do {
				noMoreEquals = true;
				
				for(int i = 0; i < quots.size()-1; i++) {
					Object3DQuotation current = quots.get(i);
					boolean hasEqual = false;
					
					for(int j = i+1; j < quots.size(); j++) {
						Object3DQuotation other = quots.get(j);
						
						if(Math.abs(current.getValue()-other.getValue()) < 0.1f) {
							if(other.getCenter().dst(current.getCenter()) < 1f) {
								if(Math.abs(other.getLength()-current.getLength()) < 1f) {
									hasEqual = true;
									break;
								}
							}
						}
					}
					
					if(hasEqual) {
						noMoreEquals = false;
						quots.remove(i);
						break;
					}				
				}
			} while(quots.size() > 0 && !noMoreEquals);
			
			// rearrange
			quots.sort(new Comparator<Object3DQuotation>() { 
				@Override
				public int compare(Object3DQuotation o1, Object3DQuotation o2) {
					// Orders longest first; signum keeps a small difference such as 0.4 from
					// truncating to 0.
					return (int) Math.signum(o2.getLength()-o1.getLength());
				}
			});
			
			// Each level holds quotations that do not overlap one another, filled on a first-fit
			// basis.
			ArrayList<List<Object3DQuotation>> levels = new ArrayList<>();
			boolean stop = true;
			
			do {
				stop = true;
				
				// Each pass finds the first quotation, in length order, that overlaps any later
				// one. It moves that quotation to the first level it doesn't overlap, or to a new
				// level, and restarts. Passes stop when nothing moves or fewer than two remain.
				// What stays in quots overlaps nothing after it and stays on the reference line.
				scan:
				for(int c = 0; c < quots.size()-1; c++) {
					Object3DQuotation current = quots.get(c);
					boolean overlaps = false;
					
					for(int i = c+1; i < quots.size(); i++) {
						if(overlapOnScreen(current, quots.get(i))) {
							List<Object3DQuotation> grp = null;
							
							for(List<Object3DQuotation> level : levels) {
								if(!overlapOnScreen(current, level)) {
									grp = level;
									break;
								}
							}
							
							if(grp == null) {
								grp = new ArrayList<>();
								levels.add(grp);
							}
							
							grp.add(current);
							quots.remove(current);
							overlaps = true;
							break;
						}
					}
					
					if(overlaps) {
						stop = false;
						break scan;
					}
				}
				
			} while(quots.size() > 1 && !stop);
			
			// distribute
			int h = interline*2*levels.size();
			
			regionGrp.clear();

			// The first level goes farthest out: with interline 10 and 2 levels, level 0 moves 40
			// along sortingDirection and level 1 moves 20.
			for(List<Object3DQuotation> level : levels) {
				for(Object3DQuotation quot : level) {
					quot.translate(sortingDirection.cpy().scl(h));		
				}
				
				regionGrp.addAll(level);
				h -= interline*2;
			}
			
			regionGrp.addAll(quots);
		}
	}
	
	// Two quotations overlap when their projected extent along q0's direction is shorter than their combined length
	boolean overlapOnScreen(Object3DQuotation q0, Object3DQuotation q1) {
		LineSegment seg0 = new LineSegment(q0.getO0(), q0.getO1());
		LineSegment seg1 = new LineSegment(q1.getO0(), q1.getO1());
		
		Vector3 dir = q0.getDirection(true);
		ArrayList<Float> points = new ArrayList<>();
		
		points.add(seg0.getV0().dot(dir));
		points.add(seg0.getV1().dot(dir));
		points.add(seg1.getV0().dot(dir));
		points.add(seg1.getV1().dot(dir));
		
		points.sort(new Comparator<Float>() {
			@Override
			public int compare(Float o1, Float o2) {
				return (int) Math.signum(o1-o2);
			}
		});
		
		float min = points.get(0);
		float max = points.get(3);
		
		float sumOfLength = q0.getLength()+q1.getLength();
		float range = max-min;
		
		// For example, lengths 30 and 20 spanning 0..40 give 40-50=-10, which counts as an
		// overlap, while a span of 0..48 gives -2, which does not. Overlaps of up to 5 units are
		// tolerated.
		if(range-sumOfLength < -5) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true as soon as any member overlaps; an empty level always returns false.
	 */
	boolean overlapOnScreen(Object3DQuotation quot, List<Object3DQuotation> level) {
		for(Object3DQuotation other : level) {
			if(overlapOnScreen(quot, other)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sorts by length, shortest first; rounding the difference makes lengths within 0.5 compare
	 * equal. Each quotation is then moved so its centre lands on the key's centre and is appended
	 * to the manager's list.
	 */
	public void sort(LineSegment key, ArrayList<Object3DQuotation> quots) {	
		quots.sort((o1, o2) -> {
			return Math.round(o1.getLength()-o2.getLength());
		});
		
		for(Object3DQuotation quotation : quots) {
			Vector3 translation = key.getCenter().cpy().sub(quotation.getCenter());
			quotation.translate(translation);
			System.err.println("translation: "+translation);
		}
		
		this.quots.addAll(quots);
	}

	public String exportSVG() {
		// The random id names the background pattern, so it can be referenced by the rect's fill
		// below.
		String bgID = Base64.getUrlEncoder().encodeToString(UUID.randomUUID().toString().getBytes());
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(String.format("<svg width=\"%d\" height=\"%d\" xmlns=\"http://www.w3.org/2000/svg\" style=\"border:1px solid black\">\r\n", buffer.getWidth(), buffer.getHeight()));
		
		String imageLink = "\t\t<defs>\n"
				+ "\t\t  <pattern id=\"%s\" patternUnits=\"userSpaceOnUse\" width=\"%d\" height=\"%d\">\n"
				+ "\t\t\t\t  <image href=\"%s\" x=\"0\" y=\"0\" width=\"%d\" height=\"%d\" />\n"
				+ "\t\t  </pattern>\n"
				+ "\t\t</defs>\n";
		
		// Backslashes become forward slashes so a Windows path works as an href.
		stringBuilder.append(String.format(imageLink, bgID, buffer.getWidth(), buffer.getHeight(), this.imageURL.replace("\\", "/"), buffer.getWidth(), buffer.getHeight()));
		String background = "<rect xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" fill=\"url(#%s)\"/>";
		stringBuilder.append(String.format(background, buffer.getWidth(), buffer.getHeight(), bgID));
		
		for(Object3DQuotation quot : quots) {
			stringBuilder.append(quot.drawSVG()+"\r\n");
		}
		
		for(Object3D source : sources) {
			WorldObject worldObject = source.getWorldObject();
			
			if(worldObject instanceof KitchenElement) {
				// The marker ring is red when isFausseFacade is true, gray otherwise.
				boolean fausseFacade = ((KitchenElement) worldObject).getDesignObject().isFausseFacade();
				String color = fausseFacade ? "red" : "gray";
				
				Vector3 position = worldObject.getRealWorldPosition().cpy();
				// Projects to buffer pixels, then flips y because SVG y grows downward: with
				// height 600, a projected y of 100 becomes 500.
				camera.project(position, 0, 0, buffer.getWidth(), buffer.getHeight()).scl(1, -1, 0).add(0, buffer.getHeight(), 0);
				String svg = "\t<circle cx=\"$x\" cy=\"$y\" r=\"18\" fill=\"$color\" stroke=\"none\" />\n"
						+ "\t<circle cx=\"$x\" cy=\"$y\" r=\"13\" fill=\"white\" stroke=\"none\" />\n"
						+ "\t<text x=\"$x\" y=\"$y\" fill=\"black\" text-anchor=\"middle\" dominant-baseline=\"central\">$d</text>\n";
				
				// Coordinates are rounded to whole units, and the label is the element's scene
				// index.
				svg = svg
						.replace("$color", color)
						.replace("$x", String.format("%.0f", position.x))
						.replace("$y", String.format("%.0f", position.y))
						.replace("$d", String.format("%d", ((KitchenElement) worldObject).getDesignObjectSceneIndex()));
				stringBuilder.append(svg+"\r\n");
			}
		}
		
		stringBuilder.append("</svg>");
		return stringBuilder.toString();
	}
	
	public List<Object3D> getSources() {
		return sources;
	}

	public void setSources(List<Object3D> sources) {
		this.sources = sources;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public FrameBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(FrameBuffer buffer) {
		this.buffer = buffer;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
