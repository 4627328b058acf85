/*
 * Builds a 3D board (box) from a Piece2D, with its sizes and absolute position divided by 1000,
 * and keeps its PBR material, cavity children, center and half extents. setVertices() first calls
 * calculateTransform(), which picks a rotation that puts the board's smallest size on the local z
 * axis and moves its center to the origin. The eight box corners are then mapped into that frame,
 * and the top face becomes the four-corner localVertices outline. Each cavity is mapped into the
 * same frame and is either cut into that outline at a shared corner or along an edge, or stored as
 * extrusionVertices. getVitreMaterial() builds a glass material from the piece's vitre material
 * type, falling back to a named asset.
 */
package melrorio.fabs3d;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Edge;
import dressing.mathutils.MathUtilities;
import dressing.model.Cavity;
import dressing.model.DesignObject3D;
import dressing.model.ModelProvider;
import dressing.model.Piece2D;
import dressing.model.types.PieceType;
import dressing.ui.engine3d.SceneTexture;

import melrorio.assets.AssetsTextures;
import melrorio.object3d.KitchenElement;
import melrorio.shaders.PbrMaterial;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import param.MaterialTypeInstance;
import param.Vertice3;

/**
 * JAXB root element named planche; the no-argument constructor below leaves every field at its
 * default.
 */
@XmlRootElement(name = "planche")
public class Planche {
    /**
     * Only read and written through getVertices and setVertices(ArrayList); the no-argument
     * setVertices() does not touch it.
     */
    private ArrayList<Vector3> vertices;
    /**
     * Outline of the board's top face in the local frame of transform: four corners from
     * setVertices(), extended by the corners of cavities that touch it.
     */
    private ArrayList<Vector2> localVertices;
    /**
     * Corners of a cavity that touches neither a corner nor an edge of the outline.
     */
    private ArrayList<Vector2> extrusionVertices;

    float projection;
    /**
     * Sizes along x, y and z in Piece2D units divided by 1000; x, y and z below are the board's
     * center, not its corner.
     */
    float longueur;
    float hauteur;
    float profondeur;
    /**
     * Distance between the two z levels of the transformed box, which is the smallest of the three
     * sizes; set by setVertices().
     */
    float thickness;
    float x;
    float y;
    float z;
    /**
     * center and halfExtents are set only by the two value constructors; the no-argument
     * constructor and duplicate() leave them null.
     */
    private Vector3 center;
    private Vector3 halfExtents;

    Piece2D piece2D;
    PieceType pieceType;
    /**
     * Cavity children of piece2D, or null when it has none.
     */
    ArrayList<Cavity> cavities;

    PbrMaterial material;
    private UUID id;
    private Object userData;
    private Matrix4 transform;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Used for JAXB and by duplicate(); piece2D stays null, so setVertices() needs setPiece2D()
     * first.
     */
    public Planche(){

    }

    /**
     * Turns the corner position into a center by adding half of each size before scaling: a piece
     * at X 200 with length 600 gets x = (200 + 300) / 1000 = 0.5 and longueur = 0.6.
     */
    public Planche(Piece2D piece2d, KitchenElement object) {

        longueur = (float) piece2d.getLongeurext() / 1000;
        hauteur = (float) piece2d.getHauteurext() /1000;
        profondeur = (float) piece2d.getProfondeurext() /1000;
        x = (float) (piece2d.getXPosABS() + piece2d.getLongeurext()/2.0) /1000;
        y = (float) (piece2d.getYPosABS() + piece2d.getHauteurext()/2.0) /1000;
        z = (float) (piece2d.getZPosABS() + piece2d.getProfondeurext()/2.0) /1000;

        halfExtents = new Vector3(longueur,hauteur,profondeur).scl(0.5f);
        center = new Vector3(x,y,z);

        pieceType = piece2d.getPiecetype();
        piece2D = piece2d;
        //getting the material
        MaterialTypeInstance mtlType = piece2d.getMaterialType();
        // The base material comes from the type, then either its albedo map or its flat albedo
        // color is overridden.
        material = new PbrMaterial(mtlType.getMaterial());

        final SceneTexture texture = ModelProvider.getMaterialSceneTexture(mtlType);
        // A texture is used only when the type is not flagged as a color and a scene texture was
        // found; otherwise the map is cleared so the flat color applies, and a missing color gives
        // a zero vector.
        if(!mtlType.isIsColor() && texture!=null){
            material.setAlbedoMapPath(texture.getPath());

        }else{
            material.setAlbedoMapPath(null);
            Vector3 color = mtlType.getColor() == null ? new Vector3() : new Vector3(mtlType.getColor().getR(),mtlType.getColor().getG(),mtlType.getColor().getB());
            material.setAlbedo(
                color
             );
        }


        // Only direct children that are Cavity instances are kept, in child order; the list is
        // created lazily, so it stays null when none exist.
        for(DesignObject3D child :  piece2d.getChilds()){
            if(child instanceof Cavity){
                if(cavities == null)
                    cavities = new ArrayList<>();
                cavities.add(((Cavity) child));
            }
        }

        // The board takes over the piece's ID, so both share the same UUID.
        this.id = piece2d.getID();



    }

    /**
     * Sizes and center are taken as already in final units; piece2D, cavities and id stay null, so
     * setVertices() needs setPiece2D() first.
     */
    public Planche(float longueur,float hauteur,float profondeur,float x,float y,float z,String motif) {

        this.longueur = longueur;
        this.hauteur = hauteur;
        this.profondeur = profondeur;
        this.x = x;
        this.y = y;
        this.z = z;

        halfExtents = new Vector3(this.longueur,this.hauteur,this.profondeur).scl(0.5f);
        center = new Vector3(x,y,z);


        material = new PbrMaterial();

    }

    /**
     * Builds a rigid transform that rotates the board so its smallest size lies along local z and
     * moves its center (x, y, z) to the origin.
     */
    public void calculateTransform(){

        Vector3 origin = new Vector3(y,z,-x);
        float []mat4v;
        // On ties, longueur wins over hauteur and hauteur over profondeur, because the checks run
        // in that order; the exact == test works because smallestDim is always one of the three
        // values itself.
        float smallestDim = Math.min(Math.min(longueur,hauteur),profondeur);

        // the matrix is chosen so that the smallest dimension (the thickness) ends up along z
        if(smallestDim == longueur) {
            // Rows as written give local x = y - Y, local y = z - Z and local z = X - x, so the
            // length axis becomes z and the center maps to (0, 0, 0).
            mat4v = new float[]
            {    0,-1, 0, y,
                 0, 0,-1, z,
                 1, 0, 0,-x,
                 0, 0, 0, 1};
        } else {
            // Height smallest: local (x, y, z) = (X - x, z - Z, Y - y); otherwise depth is
            // smallest: local (x, y, z) = (Y - y, x - X, Z - z).
            if(smallestDim == hauteur)
                mat4v = new float[]
            {    1, 0, 0,-x,
                 0, 0,-1, z,
                 0, 1, 0,-y,
                 0, 0, 0, 1};
            else
                mat4v = new float[]
            {    0, 1, 0,-y,
                -1, 0, 0, x,
                 0, 0, 1,-z,
                 0, 0, 0, 1};
        }

        // Matrix4.set(float[]) reads the array in column-major order, so the transpose makes the
        // rows written above the matrix rows, with the translation in the last column.
        transform =  new Matrix4().set(mat4v).tra();

    }

    /**
     * Recomputes transform first, so later changes to the sizes or position are picked up; it then
     * derives localVertices, thickness and possibly extrusionVertices.
     */
    public void setVertices(){

        calculateTransform();


        // Corners are built around the world-space center and then mapped into the local frame,
        // where they land at plus or minus half of each size.
        Vector3 origin = new Vector3(x,y,z);
        Vector3 extension = new Vector3(longueur /2 ,hauteur /2, profondeur /2);

        // Ajouter une légère réduction aux dimensions si c'est une façade
        if (piece2D.isFacade()) {
            extension.sub(0.0005f, 0.0005f, 0.0005f); // Réduction de 1mm
        }

        ArrayList<Vector3> vertices3D = new ArrayList<>();
        vertices3D.add(origin.cpy().add(extension).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(1,1,-1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(1,-1,1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(1,-1,-1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(-1,1,1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(-1,1,-1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(-1,-1,1)).mul(transform));
        vertices3D.add(origin.cpy().add(extension.cpy().scl(-1,-1,-1)).mul(transform));

        // Groups the transformed corners by local z; because transform only permutes and negates
        // axes, the corners fall on two levels of four, one per large face.
        HashMap<Float,ArrayList<Vector2>> faces = new HashMap<>();

        for (Vector3 vertex3D : vertices3D) {

            ArrayList<Vector2> faceVertices = faces.get(vertex3D.z);
            if(faceVertices==null){
                faceVertices = new ArrayList<>();
                faces.put(vertex3D.z,faceVertices);
            }

            faceVertices.add(new Vector2(vertex3D.x,vertex3D.y));
        }


        // Relies on exactly two z levels, which needs a nonzero size along the thickness axis.
        Float [] heights = new Float[2];
        faces.keySet().toArray(heights);

        // the top face (biggest eleveation)
        float top =  Math.max(heights[0],heights[1]);

        // The two returned points are used as opposite corners, and the outline is written in the
        // order b0, (b0.x, b1.y), b1, (b1.x, b0.y).
        Vector2[] borders = MathUtilities.getBoundariesPlane(faces.get(top));
        if(localVertices==null)
            localVertices = new ArrayList<>();
        else
            localVertices.clear();
        localVertices.add(new Vector2(borders[0]));
        localVertices.add(new Vector2(borders[0].x,borders[1].y));
        localVertices.add(new Vector2(borders[1]));
        localVertices.add(new Vector2(borders[1].x,borders[0].y));

        // Example: a 0.6 x 0.7 x 0.018 board has levels at 0.009 and -0.009, which gives a
        // thickness of 0.018.
        thickness = Math.abs(heights [0] - heights[1]);

        // Cavities are processed in order, each against the outline as already changed by the
        // earlier ones.
        if(cavities != null){
            for(Cavity cavity : cavities){

                // Cavity sizes and absolute position use the same 1/1000 scaling as the board, and
                // its center is its position plus half its size, so the same transform maps it
                // into the board's local frame.
                Vector3 cavityDimension = new Vector3((float) cavity.getLongeurext(),(float) cavity.getHauteurext(),(float) cavity.getProfondeurext()).scl(0.001f);
                Vector3 cavityPosition = new Vector3((float) cavity.getXPosABS(),(float) cavity.getYPosABS(),(float) cavity.getZPosABS()).scl(0.001f);
                Vector3 cavOrigin = cavityPosition.cpy().add(cavityDimension.cpy().scl(0.5f));
                Vector3 cavExtension = cavityDimension.cpy().scl(0.5f);

                ArrayList<Vector3> cavityVertices3D = new ArrayList<>();
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(1,1,-1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(1,-1,1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(1,-1,-1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(-1,1,1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(-1,1,-1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(-1,-1,1)).mul(transform));
                cavityVertices3D.add(cavOrigin.cpy().add(cavExtension.cpy().scl(-1,-1,-1)).mul(transform));

                // Highest local z among the cavity corners; corners within 0.001 of it make up the
                // cavity's top face.
                float topLevel = cavityVertices3D.get(0).z;

                for(int i = 1; i < cavityVertices3D.size(); i++ )
                    if( topLevel <cavityVertices3D.get(i).z)
                        topLevel = cavityVertices3D.get(i).z;

                ArrayList<Vector2> topCavityVertices = new ArrayList<>();

                for(Vector3 vertex :cavityVertices3D){
                    if(Math.abs(vertex.z-topLevel) < 0.001f){
                        topCavityVertices.add(new Vector2(vertex.x,vertex.y));
                    }
                }

                // The cavity rectangle is rebuilt from its bounds in the order b0, (b1.x, b0.y),
                // b1, (b0.x, b1.y), opposite to the piece outline, before setWinding is asked for
                // winding 1.
                Vector2 [] boundaries = MathUtilities.getBoundariesPlane(topCavityVertices);

                topCavityVertices.clear();
                topCavityVertices.add(new Vector2(boundaries[0]));
                topCavityVertices.add(new Vector2(boundaries[1].x,boundaries[0].y));
                topCavityVertices.add(new Vector2(boundaries[1]));
                topCavityVertices.add(new Vector2(boundaries[0].x,boundaries[1].y));

                MathUtilities.setWinding(topCavityVertices,1);

                //searching vertex in common
                int commonvertexinpiece = -1;
                int commonvertexincavity = -1;

                for(int i = 0; i < topCavityVertices.size(); i++){
                    for(int j = 0; j < localVertices.size(); j++){
                        if(topCavityVertices.get(i).epsilonEquals(localVertices.get(j))){
                            commonvertexincavity = i;
                            commonvertexinpiece = j;
                        }
                    }
                }


                // Shared corner: the piece corner is replaced by the other three cavity corners,
                // taken in cavity order starting just after the shared one, which notches that
                // corner of the outline.
                if(commonvertexincavity >= 0){
                    int [] cavityvertexmap = new int[topCavityVertices.size()-1];

                    // Example: shared cavity index 2 of 4 gives the map 3, 0, 1; each such cavity
                    // adds two points, so a 4-point outline becomes 6 points.
                    for(int i = 0;i<topCavityVertices.size()-1;i++){
                        int vertex = commonvertexincavity + 1 + i;
                        vertex = vertex%topCavityVertices.size();
                        vertex = vertex < 0 ? vertex+topCavityVertices.size():vertex;
                        cavityvertexmap[i] = vertex;
                    }

                    // Removal comes before insertion at the same index, so the cavity corners take
                    // the piece corner's place in the sequence.
                    localVertices.remove(commonvertexinpiece);
                    ArrayList<Vector2> cav = new ArrayList<>();
                    for(int i = 0;i< cavityvertexmap.length;i++){
                        cav.add(topCavityVertices.get(cavityvertexmap[i]));
                    }

                    localVertices.addAll(commonvertexinpiece, cav);
                }else{
                    // there is no direct point in common, look for a cavity vertex lying on a piece edge
                    Edge pieceTangentEdge = null;
                    Vector2 v0 = null;
                    Vector2 v1 = null;
                    int fuseIndex = -1;
                    // A cavity corner lies on edge (i, next) when its distances to both ends add
                    // up to the edge length within 1e-4; break leaves only the inner loop, so the
                    // last such edge wins and fuseIndex points just after its start corner.
                    for(int i = 0; i < localVertices.size(); i++){
                        // next wraps to 0, so the closing edge is tested too; in that case
                        // fuseIndex equals the size and the insertion appends at the end.
                        int next = (i + 1) % localVertices.size();
                        v0 = localVertices.get(i);
                        v1 = localVertices.get(next);
                        for(int j = 0; j < topCavityVertices.size(); j++){
                            float sumOfDistance = (localVertices.get(i).dst(topCavityVertices.get(j)) + localVertices.get(next).dst(topCavityVertices.get(j)));
                            if(Math.abs(sumOfDistance - localVertices.get(i).dst(localVertices.get(next)))<1e-4f){
                                pieceTangentEdge = new Edge(v0, v1);
                                fuseIndex = i+1;
                                break;
                            }
                        }
                    }
                    if(pieceTangentEdge != null) {
                        // cavity vertices should be with the same winding as the main piece
                        MathUtilities.setWinding(topCavityVertices, MathUtilities.getWinding(localVertices.toArray(new Vector2[0])));
                        // sorting the cavity vertices so that the first and last vertices are collinear with the tangent edge
                        int start = -1, last = -1;
                        // Finds the first cavity side, among consecutive pairs i and i+1, that is
                        // parallel to the touching edge; the closing side from the last corner
                        // back to the first is not checked.
                        for(int i = 0; i < topCavityVertices.size()-1; i++){
                            if(topCavityVertices.get(i + 1).cpy().sub(topCavityVertices.get(i)).isCollinear(pieceTangentEdge.getDirector())){
                                start = i;
                                last = i+1;
                                break;
                            }
                        }
                        ArrayList<Vector2> cavityAddition = new ArrayList<>();
                        // Walks backward from start, wrapping below zero, until it reaches last:
                        // for start 1 and last 2 of 4 corners the order is 1, 0, 3, 2.
                        if(start >= 0) {
                            int index = start;
                            cavityAddition.add(topCavityVertices.get(index));
                            do{
                                index = (index-1) % topCavityVertices.size();
                                index = index < 0 ? index + topCavityVertices.size(): index;
                                cavityAddition.add(topCavityVertices.get(index));
                            }while (index != last);
                        }
                        // When no parallel side was found, the addition is empty and the outline
                        // stays unchanged.
                        localVertices.addAll(fuseIndex, cavityAddition);
                    }else{
                        // Each cavity that reaches this branch replaces the list, so only the last
                        // one is kept.
                        extrusionVertices = new ArrayList<>();
                        for (Vector2 vertex : topCavityVertices) {
                            extrusionVertices.add(vertex);
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies sizes, position and piece type only; material, piece2D, cavities, id, center,
     * halfExtents and transform stay null.
     */
    Planche duplicate(){
        Planche duplicata = new Planche();
        duplicata.setHauteur(hauteur);
        duplicata.setLongueur(longueur);
        duplicata.setPieceType(pieceType);
        duplicata.setProfondeur(profondeur);
        duplicata.setX(x);
        duplicata.setY(y);
        duplicata.setZ(getZ());
        return duplicata;
    }

    public float getLongueur() {
        return longueur;
    }

    public void setLongueur(float longueur) {
        this.longueur = longueur;
    }

    public float getHauteur() {
        return hauteur;
    }

    public void setHauteur(float hauteur) {
        this.hauteur = hauteur;
    }

    public float getProfondeur() {
        return profondeur;
    }

    public void setProfondeur(float profondeur) {
        this.profondeur = profondeur;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public PbrMaterial getMaterial() {
        return material;
    }

    /**
     * Returns the registry's Verre Claire material as is, unless piece2D has a vitre material type
     * with a material; in that case the registry material of that name is copied with cpy() and
     * its albedo map or color is overridden.
     */
    public PbrMaterial getVitreMaterial() {
        PbrMaterial material = AssetsTextures.getInstance().getMaterial("Verre Claire");
        if(getPiece2D()!=null && getPiece2D().getVitreMaterialType()!=null && getPiece2D().getVitreMaterialType().getMaterial()!=null){
            material = AssetsTextures.getInstance().getMaterial(getPiece2D().getVitreMaterialType().getMaterial().getName()).cpy();
            if(!getPiece2D().getVitreMaterialType().isIsColor()){

                // The texture path is set only when the type names a non-empty texture and a scene
                // texture is found; otherwise the copy keeps its map.
                if(getPiece2D().getVitreMaterialType().getTexture()!=null && !getPiece2D().getVitreMaterialType().getTexture().isEmpty()){
                    SceneTexture texture = ModelProvider.getMaterialSceneTexture(getPiece2D().getVitreMaterialType());


                    if(texture!=null){
                        material.setAlbedoMapPath(texture.getPath());
                    }

                }

            }else{
                // A color type with no color leaves the copy's albedo unchanged.
                Vertice3 color = getPiece2D().getVitreMaterialType().getColor();
                if(color!=null)
                    material.setAlbedo(new Vector3(color.getR(),color.getG(),color.getB()));
            }
        }
        return material;
    }

    public PieceType getPieceType() {
        return pieceType;
    }

    public void setPieceType(PieceType pieceType) {
        this.pieceType = pieceType;
    }

    public void setMaterial(PbrMaterial material) {
        this.material = material;
    }

    public ArrayList<Vector3> getVertices() {
        return vertices;
    }

    public void setVertices(ArrayList<Vector3> vertices) {
        this.vertices = vertices;
    }

    public float getProjection() {
        return projection;
    }

    public void setProjection(float projection) {
        this.projection = projection;
    }

    public Piece2D getPiece2D() {
        return piece2D;
    }

    public void setPiece2D(Piece2D piece2D) {
        this.piece2D = piece2D;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Null until setVertices() runs or a list is set.
     */
    public ArrayList<Vector2> getLocalVertices() {
        return localVertices;
    }

    public void setLocalVertices(ArrayList<Vector2> localVertices) {
        this.localVertices = localVertices;
    }

    /**
     * Never returns null: an empty list is created and kept on the first call.
     */
    public ArrayList<Vector2> getExtrusionVertices() {

        if(extrusionVertices==null)
            extrusionVertices = new ArrayList<>();

        return extrusionVertices;
    }

    public void setExtrusionVertices(ArrayList<Vector2> extrusionVertices) {
        this.extrusionVertices = extrusionVertices;
    }

    /**
     * Null until calculateTransform() or setVertices() runs; it maps world points into the board's
     * local frame.
     */
    public Matrix4 getTransform() {
        return transform;
    }

    public void setTransform(Matrix4 transform) {
        this.transform = transform;
    }

    /**
     * Zero until setVertices() runs.
     */
    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    /**
     * The stored instances are returned; the position and size setters do not update them.
     */
    public Vector3 getCenter() {
        return center;
    }

    public Vector3 getHalfExtents() {
        return halfExtents;
    }
}
